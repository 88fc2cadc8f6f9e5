package com.tormezo.astrology.chart2;

// Lookup tables for aspect and sign rendering, indexed by chart type
public class ChartTables {
    public static String[] signNames;
    public static String[] planetNames;

    /**
     * Rows are chart types, and each row needs 7 entries.
     */
    public static int[][] aspectColors = {
            {0, 0, 1, 2, 1, 2, 0},
            {0, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}};

    public static int[][] aspectTypes = {
            {0, 2, 2, 2, 1, 2, 1},
            {0, 2, 1, 1, 1, 1, 1},
            {0, 2, 2, 2, 2, 2, 1},
            {0, 2, 2, 2, 2, 2, 1},
            {0, 1, 1, 1, 1, 1, 1}};

    // Number of sign/house sections in partial mode, per chart type
    public static int[] signModes = {0, 1, 2, 2, 2, 2, 1};

    public static boolean[] signFlags = {false, true, true, false, true, true, true};
}
