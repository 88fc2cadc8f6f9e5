package com.tormezo.astrology.ephemeris;

import a.ao;
import a.t;

import com.tormezo.astrology.AppGlobals;

public class HouseCalculator {
    /**
     * Maps body index to the body number passed to swissEph.a. Indexes 10 and 11 both map to 11.
     */
    public static int[] bodyNumbers = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 11, 12, 15};
    public static StringBuffer errorMessage = new StringBuffer();
    public static t config;
    public static ao swissEph;
    static ObserverTime observer;
    static double accumulator = 0.0d;
    static double[] cusps = new double[100];
    static int system = 0;
    /**
     * Indexed by system = radix - 1, so radix must be 1..17.
     */
    static char[] systemCodes = new char[]{'p', 'k', 'a', 'k', 'm', 'x', 'w', 'r', 'c', 'o', 'b', 't', 'm', 'm', 'm', 'm', 'm'};
    static double targetAngle;
    static int step = 0;
    static double degToRad = 0.017453292519943295d;
    static double radToDeg = 57.29577951308232d;
    static double defaultValue = HouseCalculator.targetAngle;

    public static void computeHouses() {
        int previous = 10;
        observer.source.recalculate();
        // Callers read cusps[1..12].
        swissEph.a(observer.source.julianDay, 0, observer.latitude, observer.longitude, systemCodes[system], cusps, cusps, 13);
        if (system == 3) {
            // Equal houses: each cusp 30 degrees after the previous one, starting from cusp 10
            for (int i = 0; i < 12; i++) {
                int next = previous + 1;
                // Cusp 12 wraps to 1. The twelfth pass rewrites cusp 10 as cusp 9 + 30.
                if (next > 12) {
                    next = 1;
                }
                cusps[next] = AppGlobals.normalizeDegrees(cusps[previous] + 30.0d);
                previous = next;
            }
        }
    }

    /**
     * Julian days of a calendar date and time: [0] at the start of the day, [1] at the given
     * time (UT when the time is UT). Out-of-range hours, minutes and seconds carry over, so a minute
     * of -170 is 2 h 50 min before the hour. The last argument is not used here.
     */
    public static double[] julianDays(int year, int month, int day, int hour, int minute, int second, boolean gregorian, boolean unused) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int century = (int) Math.floor(year / 100.0);
        int centuryCorrection = gregorian ? 2 - century + (int) Math.floor(century / 4.0) : 0;
        double dayStart = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + centuryCorrection - 1524.5;
        return new double[]{dayStart, dayStart + (hour + minute / 60.0 + second / 3600.0) / 24.0};
    }

    /**
     * Creates a fresh swissEph and config on every call.
     */
    public static void setup(ObserverTime regional, int radix) {
        swissEph = new ao();
        config = new t();
        system = radix - 1;
        observer = regional;
        computeHouses();
    }
}
