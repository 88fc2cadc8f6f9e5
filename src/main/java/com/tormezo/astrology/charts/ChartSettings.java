/*
 * Holds every display setting and the astro-set tables in static fields shared by the whole app.
 * load copies each stored preference into its field, the constructor runs load and then restores
 * the saved tables in place, and initialize builds the settings tree and its view. Each save
 * method writes one whole table back, and refresh points the resolved per-chart arrays at the sets
 * that the current group's first renderer asks for. The static initializer gives every table its
 * defaults before any of this runs, so a missing stored table simply keeps them.
 */
package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.chart2.ChartTables;
import com.tormezo.astrology.slider.SliderManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings of tab 5 and the astro sets of tab 4. Each display setting is stored under its
 * setting's resource name (levels as 0..9, lists as the picked index) and read into the field the
 * renderers use. The astro sets are kept per chart type and scope column (ChartTables.settingScopes
 * picks the column) and resolved for the current charts by refresh.
 */
public class ChartSettings {
    public static ArrayList<MenuItem> items;
    public static SettingsPage settingsView;

    // Levels: interfaceSizeSetting, paddingSizeSetting, chartCircleMin, chartCircleMax,
    // chartCircleSigns, chartSymSizesPlanets, chartSymSizesSigns, chartSymSizesDegree,
    // chartSymSizesSunMoon, chartSymSizesPoints, chartAspectLines, chartLines, chartSymArrange
    public static int sizeLevel, lineLevel, bandLevel, infoBarLevel, gapLevel, symbolLevel, labelLevel,
            detailLevel, degreeLevel, orbLevel, glyphLevel, lineWidthLevel, spacing;
    // Lists: chartDegHouses, chartDegPlanets, chartDirection, chartTable1Houses, chartPlanetLines,
    // chartRaisingAspects, chartHousesColors, chartSignsColors, chartTablesColors,
    // chartAspectsColors, elemColors, backImg, rounding, directionMode
    public static int degreeFormat, signFormat, direction, countMode, angleIndex, aspectLineStyle,
            aspectMode, ringMode, displayMode, colorIndex, paletteIndex, backgroundIndex, roundingMode,
            directionMode;
    // No setting stores these two: planet degree labels in the automatic format with minutes, and
    // separating aspects dashed.
    public static int labelCount = 4, dashStyle = 3;

    // backImg index 0 is no image
    public static int[] backgroundImages = {0, R.drawable.background_1, R.drawable.background_2};
    // Lowest tier that shows each chart point: Chiron from tier 1; point 14 has no ephemeris
    public static int[] planetMinMode = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4};

    // Astro sets, [chart type][scope column]: house system, orb preset, chart planets,
    // aspectation points and aspects
    public static int[][] houseSystems = new int[7][4];
    public static int[][] presets = new int[7][4];
    public static boolean[][][] chartPlanets = new boolean[7][4][];
    public static boolean[][][] dataPlanets = new boolean[7][4][];
    public static boolean[][][] aspects = new boolean[7][4][];

    // Resolved for the current charts, [first or second chart][point or aspect]
    public static boolean[][] planetVisible = new boolean[2][];
    public static boolean[][] planetEnabled = new boolean[2][];
    public static boolean[][] aspectVisible = new boolean[2][];

    static {
        boolean[] points = new boolean[ChartConfig.planetCount];
        Arrays.fill(points, 0, ChartConfig.bodyCount, true);
        boolean[] majorAspects = new boolean[com.tormezo.astrology.aspects.AspectCalculator.aspectAngles.length];
        for (int major : new int[]{0, 4, 7, 8, 12}) majorAspects[major] = true;
        for (int type = 0; type < 7; type++) {
            for (int column = 0; column < 4; column++) {
                houseSystems[type][column] = 1;
                presets[type][column] = 1;
                // Every cell gets its own clone, so editing one chart type's set never changes
                // another's; saving and loading also rely on every row being a separate, non-null
                // array.
                chartPlanets[type][column] = points.clone();
                dataPlanets[type][column] = points.clone();
                aspects[type][column] = majorAspects.clone();
            }
        }
        for (int row = 0; row < 2; row++) {
            // Until refresh runs, both rows point at the very arrays of chart type 0, column 0,
            // not copies, so a write through them changes that stored set.
            planetVisible[row] = chartPlanets[0][0];
            planetEnabled[row] = dataPlanets[0][0];
            aspectVisible[row] = aspects[0][0];
        }
    }

    public ChartSettings() {
        // The constructor only fills static fields: load first, then each table in place, so the
        // array shapes set by the static initializer decide how many stored values each table
        // takes.
        load();
        loadTable("houseSystems", houseSystems);
        loadTable("presets", presets);
        loadTable("chartPlanets", chartPlanets);
        loadTable("dataPlanets", dataPlanets);
        loadTable("aspects", aspects);
        // settingScopes goes through the same walker, so it must be built only from int or boolean
        // arrays.
        loadTable("localOptions", ChartTables.settingScopes);
    }

    /**
     * Builds the settings tree and its view on tab 5's panel; needs the menu.
     */
    public static void initialize() {
        com.tormezo.astrology.Interfaces.MenuItem tab = AppGlobals.mainMenu.findItemById(5);
        // The view attaches to whichever panel tab 5 shows at this moment.
        settingsView = new SettingsPage(tab.panels[tab.panelIndex]);

        // The list is rebuilt from scratch on every call; the root has parent -1, and every other
        // item hangs from it by the root's string id, in the order added here.
        items = new ArrayList<>();
        new MenuItem(items, -1, 1, R.string.settings__);
        new MenuItem(items, R.string.settings__, 20, R.string.tariff);
        new MenuItem(items, R.string.settings__, 3, R.string.interfaceSizeSetting);
        new MenuItem(items, R.string.settings__, 3, R.string.paddingSizeSetting);
        for (int id : new int[]{R.string.chartCircleMin, R.string.chartCircleMax, R.string.chartCircleSigns,
                R.string.chartSymSizesPlanets, R.string.chartSymSizesSunMoon, R.string.chartSymSizesPoints,
                R.string.chartSymSizesSigns, R.string.chartSymSizesDegree, R.string.chartSymArrange,
                R.string.chartLines, R.string.chartAspectLines})
            new MenuItem(items, R.string.settings__, 3, id);
        for (int id : new int[]{R.string.chartDirection, R.string.chartDegPlanets, R.string.chartDegHouses,
                R.string.chartPlanetLines, R.string.chartRaisingAspects, R.string.chartSignsColors,
                R.string.chartHousesColors, R.string.chartAspectsColors, R.string.elemColors,
                R.string.chartTablesColors, R.string.chartTable1Houses, R.string.backImg, R.string.rounding,
                R.string.directionMode})
            new MenuItem(items, R.string.settings__, 17, id);
        new MenuItem(items, R.string.settings__, 21, R.string.t8);
        new MenuItem(items, R.string.settings__, 22, R.string.news);
    }

    /**
     * Reads every display setting.
     */
    public static void load() {
        sizeLevel = level(R.string.interfaceSizeSetting);
        lineLevel = level(R.string.paddingSizeSetting);
        bandLevel = level(R.string.chartCircleMin);
        infoBarLevel = level(R.string.chartCircleMax);
        gapLevel = level(R.string.chartCircleSigns);
        symbolLevel = level(R.string.chartSymSizesPlanets);
        labelLevel = level(R.string.chartSymSizesSigns);
        detailLevel = level(R.string.chartSymSizesDegree);
        degreeLevel = level(R.string.chartSymSizesSunMoon);
        orbLevel = level(R.string.chartSymSizesPoints);
        glyphLevel = level(R.string.chartAspectLines);
        lineWidthLevel = level(R.string.chartLines);
        spacing = level(R.string.chartSymArrange);
        // Fields change only when load runs, so a stored change reaches them only after the next
        // load; unset lists read as 0.
        degreeFormat = AppGlobals.getIntPrefById(R.string.chartDegHouses, 0);
        signFormat = AppGlobals.getIntPrefById(R.string.chartDegPlanets, 0);
        direction = AppGlobals.getIntPrefById(R.string.chartDirection, 0);
        countMode = AppGlobals.getIntPrefById(R.string.chartTable1Houses, 0);
        angleIndex = AppGlobals.getIntPrefById(R.string.chartPlanetLines, 0);
        aspectLineStyle = AppGlobals.getIntPrefById(R.string.chartRaisingAspects, 0);
        aspectMode = AppGlobals.getIntPrefById(R.string.chartHousesColors, 0);
        ringMode = AppGlobals.getIntPrefById(R.string.chartSignsColors, 0);
        displayMode = AppGlobals.getIntPrefById(R.string.chartTablesColors, 0);
        colorIndex = AppGlobals.getIntPrefById(R.string.chartAspectsColors, 0);
        paletteIndex = AppGlobals.getIntPrefById(R.string.elemColors, 0);
        backgroundIndex = AppGlobals.getIntPrefById(R.string.backImg, 0);
        roundingMode = AppGlobals.getIntPrefById(R.string.rounding, 0);
        directionMode = AppGlobals.getIntPrefById(R.string.directionMode, 0);
    }

    private static int level(int id) {
        // An unset level reads as 4.
        return AppGlobals.getIntPrefById(id, 4);
    }

    /**
     * Resolves the astro sets for the first and second chart of the current charts.
     */
    public static void refresh() {
        // Both rows come from the first renderer of the current group, with the row telling the
        // first chart from the second, so SliderManager.currentGroup must already hold a panel.
        ChartRenderer chart = SliderManager.currentGroup.panels.get(0);
        for (int row = 0; row < 2; row++) {
            // Each row's array is replaced, not copied into, so later writes through these arrays
            // reach whatever array AppGlobals returns.
            planetVisible[row] = AppGlobals.getChartPlanets(chart, row);
            planetEnabled[row] = AppGlobals.getDataPlanets(chart, row);
            aspectVisible[row] = AppGlobals.getAspects(chart, row);
        }
    }

    public static void saveHouseSystems() {
        // Each save writes its whole table under the same key that the constructor's loadTable
        // reads, so the two key strings must stay identical.
        saveTable("houseSystems", houseSystems);
    }

    public static void savePresets() {
        saveTable("presets", presets);
    }

    public static void saveChartPlanets() {
        saveTable("chartPlanets", chartPlanets);
    }

    public static void saveDataPlanets() {
        saveTable("dataPlanets", dataPlanets);
    }

    public static void saveAspects() {
        saveTable("aspects", aspects);
    }

    public static void saveLocalOptions() {
        saveTable("localOptions", ChartTables.settingScopes);
    }

    // Tables are stored as their values in order, "|"-joined, booleans as 0 and 1
    private static void saveTable(String key, Object table) {
        // Every value is followed by '|', including the last: int[][] {{1, 2}, {3}} becomes
        // "1|2|3|", and split drops the trailing empty piece when it is read back.
        StringBuilder s = new StringBuilder();
        for (String value : values(table, new ArrayList<String>())) s.append(value).append('|');
        AppGlobals.putStringPref(key, s.toString());
    }

    private static ArrayList<String> values(Object table, ArrayList<String> out) {
        // Walks depth-first in index order, so values come out row by row; any nested level that
        // is not int[] or boolean[] must be an Object[] with non-null rows.
        if (table instanceof int[]) for (int v : (int[]) table) out.add("" + v);
        else if (table instanceof boolean[]) for (boolean v : (boolean[]) table) out.add(v ? "1" : "0");
        else for (Object row : (Object[]) table) values(row, out);
        return out;
    }

    private static void loadTable(String key, Object table) {
        String s = AppGlobals.getStringPref(key, "");
        // An empty or missing entry leaves the defaults untouched; text in an int table that is
        // not an integer makes parseInt throw out of the constructor.
        if (s.length() > 0) fill(table, s.split("\\|"), 0);
    }

    private static int fill(Object table, String[] values, int next) {
        if (table instanceof int[]) {
            int[] row = (int[]) table;
            // Stops at the row's end or when the values run out, whichever comes first, so the
            // rest of a short row keeps its current value.
            for (int i = 0; i < row.length && next < values.length; i++) row[i] = Integer.parseInt(values[next++]);
        } else if (table instanceof boolean[]) {
            boolean[] row = (boolean[]) table;
            // Only "1" counts as true; any other text reads as false.
            for (int i = 0; i < row.length && next < values.length; i++) row[i] = values[next++].equals("1");
        } else {
            // The returned position carries on into the next row, so values spill across rows:
            // "1|0|1" on a 2×2 boolean table sets the first row to true, false and the second
            // row's first entry to true, leaving its second as it was.
            for (Object row : (Object[]) table) next = fill(row, values, next);
        }
        return next;
    }
}
