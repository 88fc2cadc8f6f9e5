package com.tormezo.astrology.chart2;

// Tables indexed by chart type: names, astro set scopes, wheel sections and the types offered
public class ChartTables {
    public static String[] chartTypeNames;
    public static String[] chartTypeSettingNames;

    /**
     * Rows are the astro sets (houses, presets, chart planets, data planets, aspects), and each row
     * needs an entry per chart type: 0 global, 1 per chart type, 2 per chart. maxScopes holds the
     * highest scope that each may be given.
     */
    public static int[][] settingScopes = {
            {0, 0, 1, 2, 1, 2, 0},
            {0, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}};

    public static int[][] maxScopes = {
            {0, 2, 2, 2, 1, 2, 1},
            {0, 2, 1, 1, 1, 1, 1},
            {0, 2, 2, 2, 2, 2, 1},
            {0, 2, 2, 2, 2, 2, 1},
            {0, 1, 1, 1, 1, 1, 1}};

    // Number of sign/house sections in partial mode, per chart type
    public static int[] sectionCounts = {0, 1, 2, 2, 2, 2, 1};

    public static boolean[] offeredTypes = {false, true, true, false, true, true, true};
}
