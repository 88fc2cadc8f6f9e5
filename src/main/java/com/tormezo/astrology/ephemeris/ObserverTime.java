/*
 * Holds the date, the time of day in decimal hours, and signed coordinates, all read from a
 * chart's calendar and flags; setSource must run so these values reflect that chart.
 */
package com.tormezo.astrology.ephemeris;

import com.tormezo.astrology.chart.ChartData;

import java.util.Calendar;

public class ObserverTime {
    public int year;
    public int month;
    public int day;
    public double hours;
    double longitude;
    double latitude;
    ChartData source = null;

    public void loadFromSource() {
        if (this.source != null) {
            this.year = this.source.calendar.get(Calendar.YEAR);
            this.month = this.source.calendar.get(Calendar.MONTH) + 1;
            this.day = this.source.calendar.get(Calendar.DAY_OF_MONTH);
            // Degrees, minutes and seconds come from flags 4 to 6, and a nonzero flag 7 makes the
            // result negative; e.g. 30, 15, 0 gives 30.25.
            this.longitude = ((((double) this.source.flags[4]) + (((double) this.source.flags[5]) / 60.0d)) + (this.source.flags[6] / 3600.0f)) * ((double) (this.source.flags[7] == 0 ? 1 : -1));
            // Same for latitude, from flags 0 to 2 with sign flag 3.
            this.latitude = (((double) this.source.flags[0]) + (((double) this.source.flags[1]) / 60.0d) + (this.source.flags[2] / 3600.0f)) * ((double) (this.source.flags[3] != 0 ? -1 : 1));
            this.hours = ((((double) this.source.calendar.get(Calendar.HOUR_OF_DAY)) + (((double) this.source.calendar.get(Calendar.MINUTE)) / 60.0d)) + (((double) this.source.calendar.get(Calendar.SECOND)) / 3600.0d));
        }
    }

    public void setSource(ChartData source) {
        this.source = source;
        loadFromSource();
    }
}
