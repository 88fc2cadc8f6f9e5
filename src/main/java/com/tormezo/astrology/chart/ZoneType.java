/*
 * Stores one local time type exactly as passed, without checking or converting, so the offset
 * keeps whatever unit the caller used.
 */
package com.tormezo.astrology.chart;

/**
 * One local time type of a zoneinfo file: its abbreviation, UTC offset and daylight flag.
 */
public class ZoneType {
    public String name;
    public int offset;
    public boolean isDaylight;

    public ZoneType(String name, int offset, boolean isDaylight) {
        this.name = name;
        this.offset = offset;
        this.isDaylight = isDaylight;
    }
}
