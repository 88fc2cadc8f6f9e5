/*
 * Fills a ChartData's house cusps and body positions, and searches for a moment when two bodies
 * form a given angle. computePosition picks a working chart for the source according to
 * source.index (6, 5, 4 or any other) and points observerTime at it. It then writes twelve cusps,
 * taken from HouseCalculator, from the partner, or as plain 30-degree steps. Next it writes each
 * visible body's longitude, percent and speed, mostly from EphemerisFile tables. The tables live
 * in one static array that loadTables creates and buildTables fills one century at a time, at slot
 * tableIndex(year) * bodyCount + body; all state is static and shared, and computePosition does
 * nothing while busy is set.
 */
package com.tormezo.astrology.ephemeris;

import android.widget.Toast;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.slider.SliderManager;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.chart2.ChartRenderer;

public class Calculations {
    /**
     * Chart whose date drives observerTime and the table lookups: the source itself or one of the
     * temp charts, depending on source.index.
     */
    public static ChartData active;
    /**
     * Last source given to computePosition; it is matched against the renderer's first two chart
     * objects to decide whether its lines are hidden.
     */
    public static ChartData current;
    public static ChartData tempA;
    public static ChartData tempB;
    /**
     * Index 1 is rewritten by every dayOfYear call, so its value follows the last year passed
     * there.
     */
    public static int[] daysInMonth;
    /**
     * Flat table array; slot tableIndex(year) * bodyCount + body stays null until buildTables runs
     * for that century, and buildTables never fills the body 11 slots.
     */
    public static EphemerisFile[] tables;
    public static ChartData tempC;
    public static boolean tablesLoaded;
    public static boolean flagI;
    public static boolean computeEnabled;
    public static boolean useHouses;
    /**
     * Shift in degrees, set only for index 5 charts and added to the partner's cusps and
     * longitudes.
     */
    private static float timeCorrection;
    private static ChartRenderer chartRenderer;
    static char[] signCodes;
    static ObserverTime observerTime;
    /**
     * True while buildTables is running.
     */
    public static boolean busy;

    static {
        signCodes = new char[]{'N', 'P', 'K', 'E', 'm', 'M', 'X'};
        observerTime = new ObserverTime();
        active = new ChartData();
        tempA = new ChartData();
        tempB = new ChartData();
        tempC = new ChartData();
        useHouses = true;
        flagI = false;
        computeEnabled = true;
        tablesLoaded = false;
        daysInMonth = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        busy = false;
    }

    /**
     * Wraps by whole turns into [0, 360), e.g. -30 becomes 330 and 725 becomes 5; the loop count
     * grows with the size of the input.
     */
    static float normalizeDegrees(float angle) {
        while (angle < 0.0f) {
            angle += 360.0f;
        }
        while (angle >= 360.0f) {
            angle -= 360.0f;
        }
        return angle;
    }

    // Signed difference a1 - a2 wrapped into [-180, 180]
    public static float angleDifference(float a1, float a2) {
        float result = a1 - a2;       // 215 - 20 = 195
        if (result > 180.0f) {
            result = -(360.0f - result); // -(360 - 195) = -165
        }
        // e.g. 20 - 215 = -195, which becomes 165.
        if (result < -180.0f) {
            result += 360.0f;
        }
        return result;
    }

    public static int daysInYear(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * Day number within the year, counting 1 January as 1, for months 1 to 12; e.g. 1 March 2024
     * gives 31 + 29 + 1 = 61. February's length is written into the shared daysInMonth first.
     */
    public static int dayOfYear(int day, int month, int year) {
        daysInMonth[1] = isLeapYear(year) ? 29 : 28;
        int dayOfYear = 0;
        for (int j = 0; j < month - 1; j++) {
            dayOfYear += daysInMonth[j];
        }
        return dayOfYear + day;
    }

    /**
     * Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
     */
    public static boolean isLeapYear(int year) {
        if (year % 400 == 0) {
            return true;
        }
        if (year % 4 == 0 && year % 100 != 0) {
            return true;
        }
        if (year % 100 == 0) {
            return false;
        }
        return false;
    }

    /**
     * Loads every body's EphemerisFile for the century holding year; e.g. 2024 fills slots 50 *
     * bodyCount + body from files for 2000.
     */
    public static void buildTables(int year) {
        busy = true;

        int bodyCount = ChartConfig.bodyCount;
        int tableOffset = tableIndex(year) * bodyCount;
        int tableYear = tableYear(year);

        for (int body = 0; body < bodyCount; body++) {
            if (body != 11) {    // body 11 is derived from body 10
                int index = body + tableOffset;
                tables[index] = new EphemerisFile(tableYear, body);
            }
        }

        busy = false;
    }


    public static int tableIndex(int year) {
        // Offsets by 3000 so that years from -3000 upwards give non-negative indexes; 1999 gives
        // 49 and 2024 gives 50, and loadTables makes room for indexes 0 to 59.
        return (year + 3000) / 100;
    }

    public static int tableYear(int year) {
        // Start of the century by truncating division, e.g. 2024 gives 2000.
        return (year / 100) * 100;
    }

    /**
     * Works on tempB, starting from the date and offset of the chart shown in the first panel of
     * the current slider group; the step is in seconds and shrinks as the angle nears the target.
     * After 10000 steps it gives up and returns that starting date instead.
     */
    public static ChartData solveForAngle(ChartRenderer chartRenderer, int bodyA, int bodyB, float targetAngle) {
        ChartRenderer renderer = SliderManager.currentGroup.panels.get(0);
        ChartData slideData = tempB;
        slideData.copyDateAndOffset(renderer.chartObjects.get(renderer.viewMode));
        slideData.update();
        // Distance from the target angle, e.g. a separation of 90 with target 90 gives 0.
        float absoluteDiff = Math.abs(Math.abs(AppGlobals.angleDifference(slideData.planetData.values[slideData.planetData.longitudeOffset + bodyA], slideData.planetData.values[slideData.planetData.longitudeOffset + bodyB])) - targetAngle);
        int counter1 = 0;
        int counter2 = 0;
        // First step is one hour forward.
        float step = 3600.0f;
        while (absoluteDiff > 0.001f && counter1 < 10000) {
            counter1++;
            slideData.second += (int) step;
            slideData.update();
            float currentDiff = Math.abs(Math.abs(AppGlobals.angleDifference(slideData.planetData.values[slideData.planetData.longitudeOffset + bodyA], slideData.planetData.values[slideData.planetData.longitudeOffset + bodyB])) - targetAngle);
            // A worse result reverses the direction; after more than ten reversals the search
            // jumps ten steps onward and restarts with one-hour steps, so it leaves a point it
            // keeps circling.
            if (currentDiff > absoluteDiff) {
                if (counter2 > 10) {
                    slideData.second += 10 * ((int) step);
                    step = 3600.0f;
                    counter2 = 0;
                }
                step = -step;   //inverse step
                counter2++;
            } else {
                float delta = Math.abs(currentDiff - absoluteDiff);
                if (delta < 1.0E-5f) {
                    delta = 1.0E-5f;
                }
                // The step is scaled by clamp(currentDiff / 2, 0.001, 0.1) / delta; e.g. 3600 s
                // with currentDiff 4 and delta 0.5 becomes 3600 * 0.1 / 0.5 = 720 s.
                step *= Math.min(Math.max(currentDiff / 2.0f, 0.001f), 0.1f) / delta;
                // keep the step at least one second in either direction
                if (step < 0.0f) {
                    if (step > -1.0f) {
                        step = -1.0f;
                    }
                } else if (step < 1.0f) {
                    step = 1.0f;
                }
            }
            absoluteDiff = currentDiff;
        }

        // Reached the iteration cap: shows a toast and restores the starting date.
        if (counter1 >= 10000) {
            Toast.makeText(AppGlobals.appContext, "Ошибка при расчёте экзакта!", Toast.LENGTH_LONG).show();
            slideData.copyDateAndOffset(renderer.chartObjects.get(renderer.viewMode));
        }

        slideData.applyWithoutOffset();
        slideData.readCalendarFields();
        return slideData;
    }



    public static void resetState() {
    }

    /**
     * The source's index chooses how the working date is formed; index 5 takes its positions from
     * the partner shifted by timeCorrection rather than from the tables.
     */
    public static void computePosition(ChartData source) {
        boolean isFirst;
        boolean isSecond;
        boolean hidden;
        if (!busy) {
            current = source;
            if (!tablesLoaded) {
                loadTables();
            }
            // Index 6 moves to the partner's month, day and hour in the source's year, or in the
            // year before when the source's date comes earlier in the year. It then refines the
            // time three times using body 0.
            if (source.index == 6) {
                active = tempB;
                active.copyFrom(source);
                active.applyToCalendar();
                float startValue3 = source.partner.planetData.values[source.partner.planetData.longitudeOffset];
                int partnerHour = source.partner.hour;
                int day = source.partner.day;
                int month = source.partner.month;
                int hour = source.hour;
                int sourceDay = source.day;
                int sourceMonth = source.month;
                boolean beforePartnerDate = false;
                if (sourceMonth < month) {
                    beforePartnerDate = true;
                } else if (sourceMonth == month) {
                    if (sourceDay < day) {
                        beforePartnerDate = true;
                    } else if (sourceDay == day && hour < partnerHour) {
                        beforePartnerDate = true;
                    }
                }
                if (beforePartnerDate) {
                    active.year--;
                }
                active.month = month;
                active.day = day;
                active.hour = partnerHour;
                observerTime.setSource(active);
                int index3 = (ChartConfig.bodyCount * tableIndex(observerTime.year)) + 0;
                if (tables[index3] == null) {
                    buildTables(observerTime.year);
                }
                for (int ii = 0; ii < 3; ii++) {
                    active.applyToCalendar();
                    tables[index3].fillPosition(active, source);
                    float ac2 = source.planetData.values[source.planetData.longitudeOffset];
                    float velocity = source.planetData.values[source.planetData.speedOffset];
                    // Newton-style step: the longitude error in degrees over the speed in degrees
                    // per day, turned into seconds; e.g. 0.5 degrees ahead at 1 degree per day
                    // moves back 43200 seconds.
                    active.second = (int) (-(angleDifference(ac2, startValue3) * 60.0f * 60.0f * 24.0f) / velocity + active.second);
                    active.applyToCalendar();
                }
            } else if (source.index == 5) {
                active = source;
                if (ChartSettings.directionMode == 1) {
                    float startValue = source.partner.planetData.values[source.partner.planetData.longitudeOffset];
                    tempA = tempC;
                    tempA.copyFrom(source.partner);
                    tempA.applyToCalendar();
                    tempA.advanceBy(source);
                    observerTime.setSource(tempA);
                    // Tables are read here only for years 1900 to 2099; outside that range tempA
                    // is not refilled from a table.
                    if ((observerTime.year >= 1900 ? true : false) & (observerTime.year < 2100 ? true : false)) {
                        int index = (ChartConfig.bodyCount * tableIndex(observerTime.year)) + 0;
                        if (tables[index] == null) {
                            buildTables(observerTime.year);
                        }
                        tables[index].fillPosition(tempA, tempA);
                    }
                    timeCorrection = angleDifference(tempA.planetData.values[tempA.planetData.longitudeOffset], startValue);
                } else {
                    timeCorrection = -((float) (1.0d * (source.millisBetween(source.partner) / (ChartData.yearLengths[0] * 24.0d * 60.0d * 60.0d * 1000.0d))));
                }
            } else if (source.index == 4) {
                active = tempB;
                active.copyFrom(source.partner);
                active.applyToCalendar();
                active.advanceBy(source);
            } else {
                active = source;
            }
            observerTime.setSource(active);
            chartRenderer = SliderManager.currentGroup.panels.get(0);
            // Which of the renderer's first two charts the source is picks the house-system slot
            // and the visibility row.
            isFirst = source == chartRenderer.chartObjects.get(0);
            isSecond = false;
            if (!isFirst) {
                isSecond = source == chartRenderer.chartObjects.get(1);
            }
            hidden = false;
            // Stops at the first of the two charts that is current; a false lineMask entry for the
            // chart type marks it hidden.
            for (int i = 0; i < 2; i++) {
                if (chartRenderer.chartObjects.get(i) == current) {
                    if (!chartRenderer.lineMask[chartRenderer.chartType][i]) {
                        hidden = true;
                        break;
                    } else {
                        break;
                    }
                }
            }
            int houseSystem = AppGlobals.getHouseSystem(chartRenderer, isFirst ? 0 : isSecond ? 1 : 0);
            // With house system 0 or a hidden chart, the cusps become 0, 30, ..., 330.
            if (houseSystem != 0 && !hidden) {
                if (computeEnabled) {
                    if (source.index == 5) {
                        for (int i = 0; i < 12; i++) {
                            source.planetData.values[source.planetData.baseIndex + i] = AppGlobals.normalizeDegrees(source.partner.planetData.values[source.partner.planetData.baseIndex + i] + timeCorrection);
                        }
                    } else {
                        // With useHouses false, the cusps left by the previous setup are reused;
                        // HouseCalculator.cusps is 1-based, hence i + 1.
                        if (useHouses) {
                            HouseCalculator.setup(observerTime, houseSystem);
                        }
                        for (int i = 0; i < 12; i++) {
                            source.planetData.values[source.planetData.baseIndex + i] = (float) HouseCalculator.cusps[i + 1];
                        }
                    }
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    source.planetData.values[source.planetData.baseIndex + i] = i * 30;
                }
            }
            // Index 5 copies the partner's longitudes shifted by timeCorrection, and its percent
            // and speed values unchanged.
            if (source.index == 5) {
                for (int i = 0; i < ChartConfig.bodyCount; i++) {
                    source.planetData.values[source.planetData.longitudeOffset + i] = AppGlobals.normalizeDegrees(source.partner.planetData.values[source.partner.planetData.longitudeOffset + i] + timeCorrection);
                    source.planetData.values[source.planetData.percentOffset + i] = source.partner.planetData.values[source.planetData.percentOffset + i];
                    source.planetData.values[source.planetData.speedOffset + i] = source.partner.planetData.values[source.planetData.speedOffset + i];
                }
            } else {
                // Bodies not visible in the chart's row keep whatever values they held before.
                ChartSettings.refresh();
                for (int i = 0; i < ChartConfig.bodyCount; i++) {
                    if (ChartSettings.planetVisible[isSecond ? 1 : 0][i]) {
                        if (i == 11) {
                            // body 11 lies opposite body 10
                            source.planetData.values[source.planetData.longitudeOffset + i] = AppGlobals.normalizeDegrees(source.planetData.values[(source.planetData.longitudeOffset + i) - 1] - 180.0f);
                            source.planetData.values[source.planetData.percentOffset + i] = source.planetData.values[(source.planetData.percentOffset + i) - 1];
                            source.planetData.values[source.planetData.speedOffset + i] = source.planetData.values[(source.planetData.speedOffset + i) - 1];
                        } else if (computeEnabled && (observerTime.year >= 1900 ? true : false) & (observerTime.year < 2100 ? true : false)) {
                            int index2 = (ChartConfig.bodyCount * tableIndex(observerTime.year)) + i;
                            if (tables[index2] == null) {
                                buildTables(observerTime.year);
                            }
                            tables[index2].fillPosition(active, source);
                        } else if (computeEnabled) {
                            source.planetData.values[source.planetData.longitudeOffset + i] = 0.0f;
                        }
                    }
                }
            }
        }
    }



    /**
     * Room for 60 centuries per body, tableIndex 0 to 59.
     */
    public static void loadTables() {
        tablesLoaded = true;
        tables = new EphemerisFile[(ChartConfig.bodyCount * 60)];
    }
}
