/*
 * Saves and restores a tree of chart-list entries and the two charts of the double-chart view as
 * pipe-separated string preferences. Each record begins with the app version name, itemId, type
 * and parentId; type 4 adds a title and examples flag, and type 11 adds the full chart data.
 * initialize either builds a default category tree with example charts and saves it, or loads each
 * record named in the key list stored under d_content. The double-chart slots use the fixed keys
 * d0 and d1, with linked charts under the same keys plus an underscore, and use the panels of
 * SliderManager.currentGroup.
 */
package com.tormezo.astrology.chart;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.charts.MenuItem;
import com.tormezo.astrology.slider.SliderManager;

import java.util.ArrayList;

public class ChartManager {
    public static ArrayList<MenuItem> chartItems;
    public static EntryToolbar entryToolbar;
    /**
     * Starts at Integer.MAX_VALUE so the first itemId seen by loadItem always lowers it;
     * createExamples sets it directly.
     */
    public static int minItemId = Integer.MAX_VALUE;

    /**
     * When true, saveItem and saveChartList still build their strings but skip writing them, and
     * initialize rebuilds the examples in memory only.
     */
    static boolean suppressSave = false;
    /**
     * When true, initialize ignores saved data and creates the examples, which then overwrite the
     * stored list unless suppressSave is also set.
     */
    static boolean skipLoad = false;

    /**
     * Each entry follows saveItem's type-11 layout: version, itemId, type, parentId, a localized
     * title, then date, time, offset, place and flag fields.
     */
    static String[] exampleCharts = new String[]{
            "1.0|31|11|16|" + AppGlobals.getResString(R.string.ex1) + " (" + AppGlobals.getResString(R.string.ex1a) + ")|4|6|1975|9|9|0|-7.0|Los Angeles|57|34|3|8|0|118|14|37|1|America/Los_Angeles|1|1|2|",
            "1.0|20|11|16|" + AppGlobals.getResString(R.string.ex2) + " (" + AppGlobals.getResString(R.string.ex2a) + ")|24|2|1955|19|15|0|-8.0|San Francisco|415|37|46|29|0|122|25|9|1|America/Los_Angeles|1|2|11|",
            "1.0|21|11|16|" + AppGlobals.getResString(R.string.ex3) + " (" + AppGlobals.getResString(R.string.ex3a) + ")|14|6|1946|10|54|0|-4.0|New York City|19|40|42|51|0|74|0|21|1|America/New_York|1|1|2|",
            "1.0|26|11|16|" + AppGlobals.getResString(R.string.ex4) + " (" + AppGlobals.getResString(R.string.ex4a) + ")|17|1|1942|18|35|0|-6.0|Louisville|1748|38|15|15|0|85|45|33|1|America/Kentucky/Louisville|1|3|9|",
            "1.0|22|11|16|" + AppGlobals.getResString(R.string.ex5) + " (" + AppGlobals.getResString(R.string.ex5a) + ")|27|11|1940|7|12|0|-8.0|San Francisco|415|37|46|29|0|122|25|9|1|America/Los_Angeles|1|2|8|",
            "1.0|23|11|16|" + AppGlobals.getResString(R.string.ex6) + " (" + AppGlobals.getResString(R.string.ex6a) + ")|8|1|1935|4|35|0|-6.0|Tupelo|11988|34|15|29|0|88|42|16|1|America/Chicago|1|4|9|",
            "1.0|19|11|16|" + AppGlobals.getResString(R.string.ex7) + " (" + AppGlobals.getResString(R.string.ex7a) + ")|1|6|1926|9|30|0|-8.0|Los Angeles|57|34|3|8|0|118|14|37|1|America/Los_Angeles|1|1|2|",
            "1.0|29|11|16|" + AppGlobals.getResString(R.string.ex8) + " (" + AppGlobals.getResString(R.string.ex8a) + ")|21|4|1926|2|40|0|1.0|London|26|51|30|30|0|0|7|32|1|Europe/London|1|1|1|",
            "1.0|27|11|16|" + AppGlobals.getResString(R.string.ex9) + " (" + AppGlobals.getResString(R.string.ex9a) + ")|9|4|1926|16|20|0|-6.0|Chicago|104|41|51|0|0|87|39|0|1|America/Chicago|1|1|0|",
            "1.0|25|11|16|" + AppGlobals.getResString(R.string.ex10) + " (" + AppGlobals.getResString(R.string.ex10a) + ")|4|9|1917|18|0|0|-5.0|Detroit|558|42|19|53|0|83|2|44|1|America/Detroit|1|2|5|",
            "1.0|28|11|16|" + AppGlobals.getResString(R.string.ex11) + " (" + AppGlobals.getResString(R.string.ex11a) + ")|6|7|1907|8|30|0|-7.0|Coyoac\u00e1n|612|19|20|48|0|99|9|42|1|America/Mexico_City|1|2|3|",
            "1.0|24|11|16|" + AppGlobals.getResString(R.string.ex12) + " (" + AppGlobals.getResString(R.string.ex12a) + ")|11|5|1904|8|45|0|0.0|Figueres|10149|42|15|59|0|2|57|41|0|Europe/Madrid|1|4|1|"
    };


    public ChartManager() {
        initialize();
    }

    public static String makeKey(int itemId) {
        return "d" + itemId;
    }

    /**
     * Walks the tree depth-first, writing each entry's key before its children's keys. For
     * example, root 5 with children 6 and 7 and a starting list "" gives "d5|d6|d7"; a pipe is
     * added only when list is already non-empty.
     */
    public static String serializeItems(ArrayList<MenuItem> children, String list) {
        for (int i = 0; i < children.size(); i++) {
            MenuItem childCategory = children.get(i);
            String key = makeKey(childCategory.itemId);
            list = list + (list.length() > 0 ? "|" : "") + key;
            list = serializeItems(childCategory.children, list);
        }
        return list;
    }

    /**
     * With a non-null item, writes one record under "d" + itemId. With null, writes four: i=0 and
     * i=2 take charts 0 and 1 of the first panel (i/2 picks the chart) under d0 and d1, and i=1
     * and i=3 take their linked charts under d0_ and d1_.
     */
    public static void saveItem(MenuItem item, boolean isDouble) {
        // A null item saves the two double-chart slots and their linked charts
        boolean doubleSlots = item == null;
        int count = doubleSlots ? 4 : 1;
        MenuItem dup = item;

        for (int i = 0; i < count; i++) {
            if (doubleSlots) {
                dup = new MenuItem();

                dup.signData = new ChartData();
                if (i == 0 || i == 2) {
                    dup.signData.copyFrom(SliderManager.currentGroup.panels.get(0).chartObjects.get(i / 2));
                } else {
                    // A chart with no linked chart leaves signData null, which makes the step
                    // below delete that slot's stored record instead of writing one.
                    if (SliderManager.currentGroup.panels.get(0).chartObjects.get(i / 2).linkedChart == null)
                        dup.signData = null;
                    else
                        dup.signData.copyFrom(SliderManager.currentGroup.panels.get(0).chartObjects.get(i / 2).linkedChart);
                }

                // Slot copies are saved as type 11 so that the chart fields below are written.
                dup.type = 11;
            }

            String key = makeKey(doubleSlots ? i / 2 : dup.itemId);
            if (i == 1 || i == 3)
                key += "_";

            if (dup.signData == null && doubleSlots) {
                AppGlobals.removePref(key);
                continue;
            }

            // Fields are joined in the exact order in which parseItem and loadItem read them back
            // by index; parseItem reads trailing fields only when present, so shorter records
            // still load.
            String s = "";
            s = AppGlobals.appendPipe(s, AppGlobals.loadVersionName());

            s = AppGlobals.appendPipe(s, "" + dup.itemId);
            s = AppGlobals.appendPipe(s, "" + dup.type);
            s = AppGlobals.appendPipe(s, "" + dup.parentId);

            // Types other than 4 and 11 store only the four header fields.
            if (dup.type == 4) {
                s = AppGlobals.appendPipe(s, dup.title);
                s = AppGlobals.appendPipe(s, "" + dup.examplesFlag);
            } else if (dup.type == 11) {
                s = AppGlobals.appendPipe(s, dup.signData.title);
                s = AppGlobals.appendPipe(s, "" + dup.signData.day);
                s = AppGlobals.appendPipe(s, "" + dup.signData.month);
                s = AppGlobals.appendPipe(s, "" + dup.signData.year);
                s = AppGlobals.appendPipe(s, "" + dup.signData.hour);
                s = AppGlobals.appendPipe(s, "" + dup.signData.minute);
                s = AppGlobals.appendPipe(s, "" + dup.signData.second);
                s = AppGlobals.appendPipe(s, "" + dup.signData.utcOffset);
                s = AppGlobals.appendPipe(s, "" + dup.signData.label);
                s = AppGlobals.appendPipe(s, "" + dup.signData.selectedIndex);

                // The number of flag fields follows flags.length, so the index of every later
                // field shifts with it.
                for (int j = 0; j < dup.signData.flags.length; j++)
                    s = AppGlobals.appendPipe(s, "" + dup.signData.flags[j]);

                s = AppGlobals.appendPipe(s, "" + dup.signData.timeZoneId);
                s = AppGlobals.appendPipe(s, (dup.signData.autoUpdate ? 1 : 0) + "");
                s = AppGlobals.appendPipe(s, "" + dup.signData.mode);
                s = AppGlobals.appendPipe(s, "" + dup.signData.signIndex);
                s = AppGlobals.appendPipe(s, "" + dup.examplesFlag);
            }

            if (!suppressSave)
                AppGlobals.putStringPref(key, s);
        }
    }

    /**
     * Reads a type-11 record by index: title at 4, date and time at 5 to 10, offset at 11, label
     * at 12, selectedIndex at 13, then the flags from 14.
     */
    public static void parseItem(MenuItem item, String[] arr) {
        item.signData = new ChartData();

        item.signData.title = arr[4];
        item.title = arr[4];

        item.signData.day = Integer.parseInt(arr[5]);
        item.signData.month = Integer.parseInt(arr[6]);
        item.signData.year = Integer.parseInt(arr[7]);
        item.signData.hour = Integer.parseInt(arr[8]);
        item.signData.minute = Integer.parseInt(arr[9]);
        item.signData.second = Integer.parseInt(arr[10]);

        // arr[11] is the saved utcOffset and is applied through setUtcOffset.
        AppGlobals.setUtcOffset(item.signData, Float.parseFloat(arr[11]));

        item.signData.label = arr[12];
        item.signData.selectedIndex = Integer.parseInt(arr[13]);

        for (int j = 0; j < item.signData.flags.length; j++)
            item.signData.flags[j] = Integer.parseInt(arr[j + 14]);

        // With n flags, the optional fields start at 14+n; for n = 3, timeZoneId is at 17,
        // autoUpdate 18, mode 19, signIndex 20, examplesFlag 21. Each is read only if the array
        // reaches its index, so shorter records keep the values that new ChartData() gave them.
        int offset = 14 + item.signData.flags.length;

        if (arr.length - 1 >= offset)
            item.signData.timeZoneId = arr[offset];

        offset++;
        if (arr.length - 1 >= offset)
            item.signData.autoUpdate = arr[offset].equals("1");

        offset++;
        if (arr.length - 1 >= offset)
            item.signData.mode = Integer.parseInt(arr[offset]);

        offset++;
        if (arr.length - 1 >= offset)
            item.signData.signIndex = Integer.parseInt(arr[offset]);

        offset++;
        if (arr.length - 1 >= offset)
            item.examplesFlag = Integer.parseInt(arr[offset]);
    }

    /**
     * Entry keys become MenuItems added to chartItems. The double-chart keys instead copy the
     * chart into the first panel, and on a second pass read the linked chart stored under key +
     * "_".
     */
    public static void loadItem(String key) {
        boolean isDouble = key == "d0" || key == "d1";
        for (int i = 0; i < (isDouble ? 2 : 1); i++) {
            String s;

            if (i == 0)
                s = AppGlobals.getStringPref(key, "");
            else
                s = AppGlobals.getStringPref(key + "_", "");

            // Absent records are skipped, so a missing linked-chart slot leaves that panel's
            // linkedChart as it was.
            if (s.length() == 0)
                continue;

            String[] arr = s.split("\\|");

            // Records saved by a newer version are skipped; e.g. a record tagged 1.0 loads when
            // getVersion() is 1.0 or higher. A non-numeric version makes parseFloat throw.
            if (!(Float.parseFloat(arr[0]) <= AppGlobals.getVersion()))
                continue;

            int type = Integer.parseInt(arr[2]);

            MenuItem item;
            if (isDouble)
                item = new MenuItem();
            else {
                // arr[1] holds the itemId written by saveItem; its minimum is tracked in minItemId.
                int itemId = Integer.parseInt(arr[1]);
                if (itemId < minItemId)
                    minItemId = itemId;
                item = new MenuItem(chartItems, Integer.parseInt(arr[3]), type, arr[4], itemId);

                // Category records (type 4) may carry the examples flag at index 5; shorter ones
                // keep MenuItem's default.
                if (arr.length > 5 && type == 4)
                    item.examplesFlag = Integer.parseInt(arr[5]);
            }

            if (type == 11)
                parseItem(item, arr);

            if (isDouble) {
                ChartRenderer r = SliderManager.currentGroup.panels.get(0);
                // The first pass overwrites the panel's chart in place and redraws it; the second
                // creates a new linkedChart and fills it from the record.
                if (i == 0) {
                    r.chartObjects.get(key == "d0" ? 0 : 1).copyFrom(item.signData);
                    r.invalidateView();
                } else {
                    r.chartObjects.get(key == "d0" ? 0 : 1).linkedChart = new ChartData();
                    r.chartObjects.get(key == "d0" ? 0 : 1).linkedChart.copyFrom(item.signData);
                }
            }
        }
    }

    /**
     * Writes records in the same depth-first order in which serializeItems lists their keys, so
     * each listed key gets its record.
     */
    public static void saveItems(ArrayList<MenuItem> children) {
        for (int i = 0; i < children.size(); i++) {
            MenuItem category = children.get(i);

            ChartManager.saveItem(category, false);
            ChartManager.saveItems(category.children);
        }
    }

    public static void createEntryToolbar() {
        // Builds the toolbar on the currently shown panel of the main-menu item with id 2.
        com.tormezo.astrology.Interfaces.MenuItem tab = AppGlobals.mainMenu.findItemById(2);
        entryToolbar = new EntryToolbar(tab.panels[tab.panelIndex]);
    }

    public static void persistAll() {
        // Saves the key list first, then the record of every entry in the tree.
        saveChartList();
        saveItems(chartItems);
    }

    /**
     * Restores view mode, chart type and line masks from the string written by saveDoubleSettings;
     * nothing changes if it is empty or comes from a newer version.
     */
    public static void loadDoubleSettings() {
        String s = AppGlobals.getStringPref("doubleChartSettings", "");
        if (s.length() > 0) {
            String[] arr = s.split("\\|");

            if (!(Float.parseFloat(arr[0]) <= AppGlobals.getVersion()))
                return;

            ChartRenderer r1 = SliderManager.currentGroup.panels.get(0);
            ChartRenderer r2 = SliderManager.currentGroup.panels.get(1);

            r1.viewMode = Integer.parseInt(arr[1]);
            ButtonFactory.selectChartType(r1, Integer.parseInt(arr[2]));
            // The second panel takes whatever chart type selectChartType set on the first.
            r2.chartType = r1.chartType;
            // Mask row i reads indexes 3+2i and 4+2i, e.g. row 1 from 5 and 6; indexes past the
            // array's end leave that entry unchanged, and only "1" means true.
            for (int i = 0; i < r1.lineMask.length; i++) {
                if (arr.length > 3 + i * 2)
                    r1.lineMask[i][0] = arr[3 + i * 2].equals("1");
                if (arr.length > 3 + i * 2 + 1)
                    r1.lineMask[i][1] = arr[3 + i * 2 + 1].equals("1");
            }
        }
    }

    /**
     * Only the first panel's settings are stored; loadDoubleSettings copies its chart type to the
     * second panel. Unlike saveItem, this write ignores suppressSave.
     */
    public static void saveDoubleSettings() {
        ChartRenderer r1 = SliderManager.currentGroup.panels.get(0);

        String s = "";
        s = AppGlobals.appendPipe(s, AppGlobals.loadVersionName());

        s = AppGlobals.appendPipe(s, "" + r1.viewMode);
        s = AppGlobals.appendPipe(s, "" + r1.chartType);
        for (int i = 0; i < r1.lineMask.length; i++) {
            s = AppGlobals.appendPipe(s, (r1.lineMask[i][0] ? 1 : 0) + "");
            s = AppGlobals.appendPipe(s, (r1.lineMask[i][1] ? 1 : 0) + "");
        }

        AppGlobals.putStringPref("doubleChartSettings", s);
    }

    public static void saveChartList() {
        // d_count holds the size of chartItems and d_content the pipe-joined keys; initialize
        // treats a zero count as no saved data.
        String list = serializeItems(chartItems, "");

        if (!suppressSave) {
            AppGlobals.putIntPref("d_count", chartItems.size());

            AppGlobals.putStringPref("d_content", list);
        }
    }

    public void initialize() {
        chartItems = new ArrayList<MenuItem>();

        // A missing or zero d_count, or either flag set, leads to the default tree; otherwise the
        // saved keys are loaded.
        if (AppGlobals.getIntPref("d_count", 0) == 0 || suppressSave || skipLoad)
            createExamples();
        else
            loadSavedCharts();
    }

    public void createExamples() {
        // The root category has parent -1; MenuItem.currentId, read right after it is created,
        // becomes the parent of every category below and the new minItemId.
        new MenuItem(chartItems, -1, 4, AppGlobals.getResString(R.string.database__), 0);

        int parentId = MenuItem.currentId;
        minItemId = parentId;

        new MenuItem(chartItems, parentId, 4, "1. " + AppGlobals.getResString(R.string.database_family), 0);
        new MenuItem(chartItems, parentId, 4, "2. " + AppGlobals.getResString(R.string.database_friends), 0);
        new MenuItem(chartItems, parentId, 4, "3. " + AppGlobals.getResString(R.string.database_clients), 0);
        new MenuItem(chartItems, parentId, 4, AppGlobals.getResString(R.string.database_drafts), 0);

        // Only the examples category gets examplesFlag 1, and each example chart under it is
        // flagged as well.
        MenuItem examplesCategory = new MenuItem(chartItems, parentId, 4, AppGlobals.getResString(R.string.database_examples), 0);
        examplesCategory.examplesFlag = 1;

        new MenuItem(chartItems, parentId, 4, AppGlobals.getResString(R.string.database_other), 0);

        // Each example string is stored whole as the title of a type-19 entry under the examples
        // category.
        for (int i = 0; i < exampleCharts.length; i++)
            new MenuItem(chartItems, examplesCategory.itemId, 19, exampleCharts[i], 0).examplesFlag = 1;

        // Saves the new tree at once, so the next start loads it instead of rebuilding it, unless
        // suppressSave blocks the writes.
        persistAll();
    }

    public void loadSavedCharts() {
        String[] arr = AppGlobals.getStringPref("d_content", "").split("\\|");
        // Empty pieces, which "".split gives for an empty d_content, are skipped. Keys arrive in
        // the depth-first order of serializeItems, so a parent's record is loaded before its
        // children's records.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].length() == 0)
                continue;

            loadItem(arr[i]);
        }
    }
}
