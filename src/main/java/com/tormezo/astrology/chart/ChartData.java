/*
 * Holds one chart's local date, time and UTC offset, converts them to a GMT calendar for the
 * ephemeris provider, and lays out the provider's planet values in planetData for drawing. update
 * is the main entry: it fills a missing date with the current time, sets calendar, hands this
 * object to EphemerisRegistry.provider, updates a partner chart, then runs computePositions and
 * updateSignIndex. When a time zone id is set and autoUpdate is on, update and refresh schedule
 * refreshTask, which re-reads the zone offset and, if it changed, recomputes, tells the user and
 * saves. The copy and calendar helpers move date fields between charts and between local and GMT
 * form.
 */
package com.tormezo.astrology.chart;

import android.os.Handler;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.slider.SliderManager;
import com.tormezo.astrology.ephemeris.HouseCalculator;
import com.tormezo.astrology.ephemeris.EphemerisRegistry;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChartData {
    /**
     * Days per year; advanceBy divides a time span by index 0, so a span of 365.2421897 days
     * becomes a one-day step.
     */
    public static double[] yearLengths = {365.2421897d, 365.0d};
    /**
     * One row per planet index below 10, holding 1-based sign numbers; computePositions records
     * where the planet's sign first appears in its row.
     */
    public static int[][] signRulerTable = {new int[]{5, 5, 1, 11, 11, 7}, new int[]{4, 4, 2, 10, 10, 8}, new int[]{3, 6, 6, 9, 12, 12}, new int[]{2, 7, 12, 8, 1, 6}, new int[]{1, 8, 10, 7, 2, 4}, new int[]{9, 9, 4, 3, 3, 10}, new int[]{10, 11, 7, 4, 5, 1}, new int[]{11, 11, 8, 5, 5, 2}, new int[]{12, 12, 11, 6, 6, 5}, new int[]{8, 8, 5, 2, 2, 11}};
    /**
     * Panels 0 and 1 of the current slider group, set by update; computePositions reads cr1, so
     * update must run before it.
     */
    ChartRenderer cr1;
    ChartRenderer cr2;
    public int index;
    public boolean loaded = false;
    public ChartLayout planetData;
    public String title = "";
    public float utcOffset = 0.0f;
    public String utcOffsetText = "+0";
    /**
     * -10000 means no date has been set yet; update replaces it with the current time.
     */
    public int year = -10000;
    public int month = 1;
    public int day = 1;
    public int hour = 0;
    public int minute = 0;
    public int second = 0;
    public int signIndex = -1;
    public int mode = 5;
    public boolean autoUpdate = true;
    public String timeZoneId = "";
    public int[] flags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    public double julianDay = 0.0d;
    public String label = "";
    public int selectedIndex = -1;
    public boolean visible = true;
    public boolean dirty = true;
    public ChartData linkedChart = null;
    /**
     * Read as the stored lastDataSetID plus one before the constructor body runs, which stores it
     * back, so the next chart gets the next number.
     */
    public int dataSetId = nextDataSetId();
    /**
     * Date and offset seen by the last recalculate; when all seven still match, julianDay is not
     * recomputed.
     */
    int cachedYear = 0;
    int cachedMonth = 0;
    int cachedDay = 0;
    int cachedHour = 0;
    int cachedMinute = 0;
    int cachedSecond = 0;
    float cachedOffset = 0.0f;
    /**
     * Holds the chart moment in GMT after applyToCalendar; millisBetween reads it as it stands.
     */
    public Calendar calendar;
    /**
     * Scratch calendar for updateOffset, so offset lookups leave calendar untouched.
     */
    Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    public ChartData partner;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the chart, so
     * refreshTask runs there.
     */
    Handler handler = new Handler();
    /**
     * Runs after update or refresh; does nothing unless a zone id is set and the offset really
     * changed, which stops it from rescheduling itself forever through update.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Captured before updateOffset rewrites utcOffsetText so the toast can show both the
            // old and the new offset.
            String oldOffset = ChartData.this.utcOffsetText;
            if (ChartData.this.timeZoneId.length() > 0 && ChartData.this.updateOffset()) {
                ChartData.this.update();
                AppGlobals.showToast(AppGlobals.getResString(R.string.timeZoneChanged) + ":<br><big><b>" + oldOffset + "</b></big> ➜ <big><b>" + ChartData.this.utcOffsetText + "</b></big>");
                ChartRenderer chart = SliderManager.currentGroup.panels.get(0);
                // Any failure while setting the button text is ignored so the redraw and save
                // still happen.
                try {
                    ChartScreen.locationButton.setText(chart.chartObjects.get(chart.viewMode).utcOffsetText);
                } catch (Exception e) {
                }
                chart.invalidateView();
                ChartManager.saveItem(null, false);
            }
        }
    };

    public ChartData() {
        AppGlobals.putIntPref("lastDataSetID", this.dataSetId);
        planetData = new ChartLayout(this);
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns other's moment minus this one in milliseconds; only other's calendar is rebuilt, so
     * this.calendar must already be current, as advanceBy makes sure.
     */
    public long millisBetween(ChartData other) {
        other.applyToCalendar();
        return other.calendar.getTimeInMillis() - calendar.getTimeInMillis();
    }

    public void recalculate() {
        if (year != cachedYear || month != cachedMonth || day != cachedDay || hour != cachedHour || minute != cachedMinute || second != cachedSecond || utcOffset != cachedOffset) {
            // The offset goes in as minutes: 10:30 at +5.5 passes minute 30 - 330 = -300, and the
            // second element of the returned array is kept.
            julianDay = HouseCalculator.julianDays(year, month, day, hour, (int) (minute - utcOffset * 60.0f), second, true, false)[1];
            cachedYear = year;
            cachedMonth = month;
            cachedDay = day;
            cachedHour = hour;
            cachedMinute = minute;
            cachedSecond = second;
            cachedOffset = utcOffset;
        }
    }

    /**
     * chartOffset selects the visibility row, 0 for the main chart and 1 for the second one; fills
     * sign, motion code, dignity and a spread-out display angle for each planet shown.
     */
    public void computePositions(int chartOffset) {
        int i2 = 0;
        while (i2 < ChartConfig.planetCount) {
            // A planet is handled only if visible in this row and allowed by the current layout
            // mode; every loop below uses the same test.
            if (ChartSettings.planetVisible[chartOffset][i2] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[i2]) {
                int sign = AppGlobals.getSignIndex(planetData.values[planetData.longitudeOffset + i2]);
                planetData.values[planetData.signOffset + i2] = sign;
                int i;
                // For indices 10 and 11 the value at percentOffset maps above 10 to 3, from just
                // above -10 up to 10 to 2, and -10 or less to 0.
                if (i2 == 10 || i2 == 11) {
                    if (planetData.values[planetData.percentOffset + i2] > 10.0f) {
                        i = 3;
                    } else if (planetData.values[planetData.percentOffset + i2] > -10.0f) {
                        i = 2;
                    } else {
                        i = 0;
                    }
                } else if (planetData.values[planetData.percentOffset + i2] < -10.0f) {
                    i = 1;
                } else {
                    i = planetData.values[planetData.percentOffset + i2] < 10.0f ? 2 : 0;
                }
                planetData.values[planetData.motionOffset + i2] = i;
                // Example: planet 0's row is {5,5,1,11,11,7}; sign index 4 matches the first 5 and
                // stores 1, sign index 0 matches 1 and stores 3, sign index 2 is absent and stores
                // 0.
                if (i2 < 10) {
                    int ruler = 0;
                    while (ruler < signRulerTable[i2].length && signRulerTable[i2][ruler] != sign + 1) {
                        ruler++;
                    }
                    // 1-based position of the sign in the table row, 0 when it is not listed
                    planetData.values[planetData.dignityOffset + i2] = ruler < signRulerTable[i2].length ? ruler + 1 : 0;
                }
            }
            i2++;
        }
        for (int i3 = 0; i3 < ChartConfig.planetCount; i3++) {
            if (ChartSettings.planetVisible[chartOffset][i3] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[i3]) {
                // Display angles start at the true longitudes and are then pushed apart.
                planetData.values[planetData.displayOffset + i3] = planetData.values[planetData.longitudeOffset + i3];
            }
        }
        boolean changed = true;
        // With spacing 15 and symbolLevel 4 this gives 2.25 * 25/25 + 0 = 2.25, so the base gap is
        // 18 degrees.
        float spaceSpec = 2.25f * ((ChartSettings.spacing + 10.0f) / 25.0f) + (ChartSettings.symbolLevel - 4.0f) / 16.0f;
        // The second chart in style 2 uses three quarters of the gap.
        if (chartOffset == 1 && cr1.styleIndex == 2) {
            spaceSpec *= 0.75f;
        }
        float qDelta = (ChartSettings.degreeLevel - 4.0f) / 4.0f;
        float rDelta = (ChartSettings.orbLevel - 4.0f) / 4.0f;
        // push overlapping display positions apart, restarting the scan after every conflict
        while (changed) {
            changed = false;
            for (int sorted = 0; sorted < ChartConfig.planetCount && !changed; sorted++) {
                if (ChartSettings.planetVisible[chartOffset][sorted] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[sorted]) {
                    for (int i = 0; i < ChartConfig.planetCount && !changed; i++) {
                        if (ChartSettings.planetVisible[chartOffset][i] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[i] && sorted != i) {
                            // The first two planets widen the gap by qDelta and planets from index
                            // 10 up by rDelta, once for each member of the pair that qualifies.
                            float sep = spaceSpec * 8.0f;
                            if (sorted < 2) {
                                sep += qDelta;
                            }
                            if (i < 2) {
                                sep += qDelta;
                            }
                            if (sorted >= 10) {
                                sep += rDelta * 1.0f;
                            }
                            if (i >= 10) {
                                sep += rDelta * 1.0f;
                            }
                            // Each step moves one planet up and the other down by 0.5, widening
                            // the pair by 1 degree until normalizeDelta leaves the range [0, sep).
                            while (AppGlobals.normalizeDelta(planetData.values[planetData.displayOffset + sorted], planetData.values[planetData.displayOffset + i]) >= 0.0f && AppGlobals.normalizeDelta(planetData.values[planetData.displayOffset + sorted], planetData.values[planetData.displayOffset + i]) < sep) {
                                changed = true;
                                planetData.values[planetData.displayOffset + sorted] += 0.5f;
                                planetData.values[planetData.displayOffset + i] -= 0.5f;
                            }
                        }
                    }
                }
            }
        }
        // swap display positions back where they ended up out of the longitude order
        for (int a = 0; a < ChartConfig.planetCount; a++) {
            if (ChartSettings.planetVisible[chartOffset][a] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[a]) {
                for (int i = 0; i < ChartConfig.planetCount; i++) {
                    // The +360 on both sides cancels, so this is a plain longitude comparison;
                    // when display order contradicts it, the two display angles trade places.
                    if (ChartSettings.planetVisible[chartOffset][i] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[i] && planetData.values[planetData.displayOffset + a] > planetData.values[planetData.displayOffset + i] && planetData.values[planetData.longitudeOffset + a] + 360.0f < planetData.values[planetData.longitudeOffset + i] + 360.0f) {
                        float tmp = planetData.values[planetData.displayOffset + a];
                        planetData.values[planetData.displayOffset + a] = planetData.values[planetData.displayOffset + i];
                        planetData.values[planetData.displayOffset + i] = tmp;
                    }
                }
            }
        }
    }

    /**
     * Sign of planet 0 counted from 0: a longitude of 95.5 gives floor(3.18) = 3.
     */
    public void updateSignIndex() {
        this.signIndex = (int) Math.floor((double) (this.planetData.values[this.planetData.longitudeOffset + 0] / 30.0f));
    }

    /**
     * Moves this chart forward by the span to delta divided by the year length: one tropical year
     * ahead gives a one-day step. The result is left in GMT with utcOffset 0.
     */
    public void advanceBy(ChartData delta) {
        applyToCalendar();
        this.calendar.setTimeInMillis(((long) (((double) millisBetween(delta)) * (1.0d / yearLengths[0]))) + this.calendar.getTimeInMillis());
        readFromCalendar();
    }

    /**
     * Gives 0 when no id has been stored yet.
     */
    public int nextDataSetId() {
        return AppGlobals.getIntPref("lastDataSetID", -1) + 1;
    }

    /**
     * Copies settings and date but not planetData, julianDay, dataSetId, partner or linkedChart; a
     * null source is ignored.
     */
    public void copyFrom(ChartData other) {
        if (other != null) {
            this.signIndex = other.signIndex;
            this.mode = other.mode;
            this.autoUpdate = other.autoUpdate;
            this.year = other.year;
            this.month = other.month;
            this.day = other.day;
            this.hour = other.hour;
            this.minute = other.minute;
            this.second = other.second;
            this.utcOffsetText = other.utcOffsetText;
            this.utcOffset = other.utcOffset;
            this.timeZoneId = other.timeZoneId;
            this.title = other.title;
            // Copied element by element into this chart's own array, so other.flags must be at
            // least as long.
            for (int i = 0; i < this.flags.length; i++) {
                this.flags[i] = other.flags[i];
            }
            this.selectedIndex = other.selectedIndex;
            this.label = other.label;
        }
    }

    /**
     * Leaves offset and zone alone, so the same wall-clock time is read in this chart's own zone.
     */
    public void copyDate(ChartData other) {
        if (other != null) {
            this.year = other.year;
            this.month = other.month;
            this.day = other.day;
            this.hour = other.hour;
            this.minute = other.minute;
            this.second = other.second;
        }
    }

    /**
     * Returns true only when the zone's offset for this local time differs from utcOffset and has
     * been applied.
     */
    public boolean updateOffset() {
        try {
            this.gmtCalendar.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
            // Milliseconds to hours: 19,800,000 ms gives 5.5.
            float offset = (float) (CityLookupWorker.zoneOffsetMillis(this.gmtCalendar, this.timeZoneId) / 3.6E06);
            if (offset != this.utcOffset) {
                AppGlobals.setUtcOffset(this, offset);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the device's default zone; Calendar fields 1, 2, 5, 11, 12 and 13 are year, 0-based
     * month, day, hour of day, minute and second. utcOffset is left as it was.
     */
    public void setToNow() {
        Calendar c = new GregorianCalendar(TimeZone.getDefault());
        c.setTime(new Date());
        this.year = c.get(1);
        this.month = c.get(2) + 1;
        this.day = c.get(5);
        this.hour = c.get(11);
        this.minute = c.get(12);
        this.second = c.get(13);
    }

    public void copyDateAndOffset(ChartData other) {
        if (other != null) {
            this.year = other.year;
            this.month = other.month;
            this.day = other.day;
            this.hour = other.hour;
            this.minute = other.minute;
            this.second = other.second;
            this.utcOffset = other.utcOffset;
            this.utcOffsetText = other.utcOffsetText;
            this.timeZoneId = other.timeZoneId;
        }
    }

    /**
     * Sets the chart to the current moment, renames it, saves, and schedules an offset check.
     */
    public void refresh() {
        setToNow();
        this.title = AppGlobals.getResString(R.string.curTransit);
        ChartManager.saveItem(null, false);
        if (this.autoUpdate && this.timeZoneId.length() > 0) {
            // Removing the pending task first keeps at most one check queued however often this
            // runs.
            this.handler.removeCallbacks(this.refreshTask);
            this.handler.postDelayed(this.refreshTask, 250);
        }
    }

    /**
     * Runs update only on the first call.
     */
    public void ensureLoaded() {
        if (!this.loaded) {
            update();
        }
        this.loaded = true;
    }

    /**
     * Converts local time to GMT through a lenient minute field: 10:00 at +2 sets minute -120,
     * which the calendar rolls back to 08:00.
     */
    public void applyToCalendar() {
        this.calendar.set(this.year, this.month - 1, this.day, this.hour, (int) (this.minute - 60.0f * this.utcOffset), this.second);
    }

    public void applyWithoutOffset() {
        this.calendar.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
    }

    public void readFromCalendar() {
        // The calendar holds GMT, so the offset is reset to match the fields read from it.
        this.utcOffset = 0.0f;
        this.year = this.calendar.get(1);
        this.month = this.calendar.get(2) + 1;
        this.day = this.calendar.get(5);
        this.hour = this.calendar.get(11);
        this.minute = this.calendar.get(12);
        this.second = this.calendar.get(13);
    }

    /**
     * Same as readFromCalendar but keeps utcOffset.
     */
    public void readCalendarFields() {
        this.year = this.calendar.get(1);
        this.month = this.calendar.get(2) + 1;
        this.day = this.calendar.get(5);
        this.hour = this.calendar.get(11);
        this.minute = this.calendar.get(12);
        this.second = this.calendar.get(13);
    }

    public void update() {
        boolean secondary = true;
        if (this.year == -10000) {
            setToNow();
            // setToNow has set the year, so this call runs the normal path and does not recurse
            // again.
            update();
            return;
        }
        applyToCalendar();
        if (this.timeZoneId.length() > 0 && this.autoUpdate) {
            this.handler.removeCallbacks(this.refreshTask);
            this.handler.postDelayed(this.refreshTask, 500);
        }
        EphemerisRegistry.provider.update(this);
        this.cr1 = SliderManager.currentGroup.panels.get(0);
        this.cr2 = SliderManager.currentGroup.panels.get(1);
        // Only the object in slot 1 of panel 0 uses visibility row 1; every other chart uses row
        // 0.
        if (this != this.cr1.chartObjects.get(1)) {
            secondary = false;
        }
        // A second chart that names this one as partner is recomputed so it follows this chart's
        // new data.
        if (this.cr1.chartObjects.get(1).partner == this) {
            this.cr1.chartObjects.get(1).update();
        }
        computePositions(secondary ? 1 : 0);
        updateSignIndex();
        this.dirty = false;
    }
}
