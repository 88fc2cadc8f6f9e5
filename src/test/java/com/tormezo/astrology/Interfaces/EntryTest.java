/*
 * Robolectric tests that drive the entry, database and time tabs through tagged buttons and
 * dialogs, then read the live chart or the stored preferences to check the result. Each test
 * starts from Ui.freshStart at tier 0, and tests that need tier 1 set AppGlobals.layoutMode and
 * reset it. The place-search tests wait in real time with Thread.sleep before settling the main
 * looper. Persistence is checked by relaunching with AppStart.launch and reading the new
 * activity's charts or the database items.
 */
package com.tormezo.astrology.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart.ChartManager;
import com.tormezo.astrology.chart.ChartScreen;
import com.tormezo.astrology.chart.EntryToolbar;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.charts.MenuItem;
import com.tormezo.astrology.slider.SliderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** Chart entry, the chart database, time stepping and place search. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    ChartRenderer wheel;
    FlowLayout panel;

    @Before
    public void start() {
        // Reset before the fresh start because layoutMode is static, and a test that raised it may
        // have stopped before setting it back.
        AppGlobals.layoutMode = 0;
        Ui.freshStart();
        wheel = SliderManager.currentGroup.panels.get(0);
    }

    ChartData chart() {
        // The chart is indexed by the wheel's view mode, so after a view switch it follows the
        // chart that is shown.
        return wheel.chartObjects.get(wheel.viewMode);
    }

    void press(int tag) {
        // Works on whatever panel the test last stored, so tests reassign panel whenever they
        // switch tabs.
        Ui.click(Ui.tagged(panel, tag));
    }

    void typeAndOk(String text) {
        // InputDialog keeps its text field in a static, so this fills the dialog now showing and
        // then presses its positive button.
        InputDialog.inputField.setText(text);
        Ui.answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void chartEntrySetsTitleDateTimeZoneAndPlace() throws Exception {
        panel = Ui.openTab(1);
        // Tag 13 opens the title dialog.
        press(13);
        typeAndOk("Ada");
        assertEquals("Ada", chart().title);
        press(14);                                   // now
        assertEquals("Current transit", chart().title);
        // Each date and time field takes two presses: the first opens its choices on the panel and
        // the second picks one, as the decade buttons that appear after the year press show.
        press(1); press(1014);                       // day 15
        press(2); press(2002);                       // March
        press(3);
        assertNotNull("the 1890s", Ui.tagged(panel, 3000));
        press(3010); press(3107);                    // 1990s, 1997
        press(4); press(4010);                       // 10 h
        press(5); press(5030);                       // 30 min
        press(6); press(6045);                       // 45 s
        ChartData chart = chart();
        assertEquals("15.3.1997 10:30:45", chart.day + "." + chart.month + "." + chart.year + " " + chart.hour + ":" + chart.minute + ":" + chart.second);
        press(8); press(8001);                       // manual offset
        // Choosing the manual offset shows the time button at index 4.
        assertEquals(View.VISIBLE, ButtonFactory.timeButtons[4].getVisibility());
        press(8004); press(8111);                    // +5.5
        assertEquals(5.5f, chart.utcOffset, 0f);
        // The Sun's longitude is the first value at longitudeOffset; it is kept to show that
        // switching the offset recomputed the planets.
        float sun = chart.planetData.values[chart.planetData.longitudeOffset];
        press(8); press(8003);                       // GMT
        assertEquals(0f, chart.utcOffset, 0f);
        assertTrue("recomputed", sun != chart.planetData.values[chart.planetData.longitudeOffset]);

        press(7);                                    // place search
        typeAndOk("Los Angeles");
        // Real time passes before the looper is settled, so that work finishing outside the main
        // looper can post its results.
        Thread.sleep(1000);
        AppStart.settle();
        // The result buttons show the country; clicking one copies the place's name, zone and
        // flags into the chart.
        Button result = (Button) Ui.text(panel, "United States");
        assertNotNull(result);
        Ui.click(result);
        assertEquals("Los Angeles", chart.label);
        assertEquals("America/Los_Angeles", chart.timeZoneId);
        assertEquals(34, chart.flags[0]);
        assertEquals(1, chart.flags[7]);             // west
        assertEquals(-8f, chart.utcOffset, 0f);      // March 15 is before daylight saving there

        press(8); press(8000);                       // automatic: the zone's offset at the date
        // In automatic mode, changing the date and calling update picks up the zone's offset for
        // the new date after a short real wait and a settle.
        chart.day = 15; chart.month = 7;
        chart.update();
        Thread.sleep(600);
        AppStart.settle();
        assertEquals(-7f, chart.utcOffset, 0f);
    }

    @Test
    public void placeSearchCancelsFindsNothingForAnUnknownNameAndReadsTheNameBeforeASlash() throws Exception {
        panel = Ui.openTab(1);
        press(7);
        // Cancel must leave the entry buttons in place, which tag 1 being found shows.
        Ui.answer(AlertDialog.BUTTON_NEGATIVE);      // cancel goes back to the chart entry
        assertNotNull(Ui.tagged(panel, 1));
        press(7);
        typeAndOk("Qwertyzx");
        Thread.sleep(1000);
        AppStart.settle();
        assertNotNull(Ui.text(panel, "Found: 0"));
        assertNull(Ui.text(panel, "GMT:"));

        press(-1);
        press(7);
        typeAndOk("Cairo/Egypt");                    // "Cair" would find Pitcairn too
        Thread.sleep(1000);
        AppStart.settle();
        // statusText is read directly because its text must say exactly one result, not merely
        // appear somewhere on the panel.
        assertEquals("Found: 1", ChartScreen.statusText.getText().toString());
    }

    @Test
    public void databaseShowsFoldersAndExamplesAndOpensACharts() {
        panel = Ui.openTab(2);
        // The database root must list these six folders.
        for (String folder : new String[]{"Family", "Friends", "Clients", "Drafts", "Examples", "Other"})
            assertNotNull(folder, Ui.text(panel, folder));
        Ui.click(Ui.text(panel, "Examples"));
        // The example titles end in a space, which Ui.text must match as part of the text.
        for (int i = 1; i <= 12; i++) assertNotNull(Ui.text(panel, "Example " + i + " "));
        Ui.click(Ui.text(panel, "Example 9 "));
        assertEquals(1926, chart().year);
        assertEquals("America/Chicago", chart().timeZoneId);

        AppStart.launch();                           // the live charts are kept
        assertEquals(1926, SliderManager.currentGroup.panels.get(0).chartObjects.get(0).year);
    }

    @Test
    public void databaseWritesNeedTier1() {
        panel = Ui.openTab(2);
        // At tier 0 each of these write buttons only opens the tariff dialog, which the negative
        // answer closes.
        for (int tag : new int[]{99, 101, 102}) {
            press(tag);
            assertNotNull(Ui.text(Ui.dialog().getWindow().getDecorView(), "from the tariff"));
            Ui.answer(AlertDialog.BUTTON_NEGATIVE);
        }

        AppGlobals.layoutMode = 1;                   // as if tier 1 were bought
        press(99);                                   // new folder
        typeAndOk("Poets");
        Ui.click(Ui.text(panel, "Poets"));
        ChartData live = chart();
        live.title = "Byron";
        panel = Ui.openTab(1);
        // Saving from tab 1 switches to tab 2's first panel, so panel is reassigned before
        // pressing there.
        press(11);                                   // save: tab 2 in save mode
        panel = Ui.tab(2).panels[0];
        Ui.click(Ui.text(panel, "Poets"));
        press(50);                                   // save here
        assertNotNull(Ui.text(panel, "Byron"));
        // Changing the live chart's year and saving onto the same entry asks to overwrite; after
        // confirming, the list shows the new year.
        live.year = 1788;
        panel = Ui.openTab(1);
        press(11);
        panel = Ui.tab(2).panels[0];
        Ui.click(Ui.text(panel, "Byron"));           // overwrite it
        Ui.answer(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(Ui.text(panel, "1788"));

        press(101);                                  // rename mode
        Ui.click(Ui.text(panel, "Byron"));
        typeAndOk("Lord Byron");
        assertNotNull(Ui.text(panel, "Lord Byron"));
        press(102);                                  // delete mode
        Ui.click(Ui.text(panel, "Lord Byron"));
        Ui.answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(Ui.text(panel, "Byron"));

        // Delete mode stays on after going up, so clicking the built-in examples folder shows the
        // refusal.
        press(-999);                                 // up to the database, still deleting
        Ui.click(Ui.text(panel, "Examples"));
        assertNotNull(Ui.text(Ui.dialog().getWindow().getDecorView(), "can not be deleted"));
        Ui.answer(AlertDialog.BUTTON_POSITIVE);

        press(99);                                   // a folder of 40 charts is deleted whole
        typeAndOk("Novels");
        MenuItem novels = null;
        for (MenuItem folder : MenuItem.findById(ChartManager.chartItems, ChartManager.minItemId).children)
            if (folder.title.equals("Novels")) novels = folder;
        assertNotNull("made after a refused delete", novels);
        // Forty charts are saved straight through ChartManager rather than the UI, and their keys
        // are kept so the test can check each one after the folder is deleted.
        String[] stored = new String[40];
        for (int i = 0; i < stored.length; i++) {
            MenuItem entry = new MenuItem(ChartManager.chartItems, novels.itemId, 11, "Novel " + i, 0);
            entry.signData = new ChartData();
            ChartManager.saveItem(entry, false);
            stored[i] = ChartManager.makeKey(entry.itemId);
        }
        Ui.click(Ui.text(panel, "Novels"));
        Ui.answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting the folder must remove every one of its charts' stored records, not only the
        // folder entry.
        for (String key : stored) assertEquals(key, "", AppGlobals.getStringPref(key, ""));

        AppStart.launch();                           // folders persist
        boolean poets = false;
        for (MenuItem folder : MenuItem.findById(ChartManager.chartItems, ChartManager.minItemId).children) poets |= folder.title.equals("Poets");
        assertTrue(poets);
        AppGlobals.layoutMode = 0;
    }

    @Test
    public void recordFormatSurvivesSaveAndLoad() {
        // The record is built in memory with values chosen to cover a negative fractional offset,
        // a label, flags, a zone id and autoUpdate set to false.
        MenuItem item = new MenuItem(ChartManager.chartItems, ChartManager.minItemId, 11, "Ada (London)", 0);
        item.signData = new ChartData();
        ChartData saved = item.signData;
        saved.title = "Ada (London)";
        saved.year = 1815; saved.month = 12; saved.day = 10; saved.hour = 13; saved.minute = 5; saved.second = 9;
        AppGlobals.setUtcOffset(saved, -0.5f);
        saved.label = "London";
        saved.flags = new int[]{51, 30, 26, 0, 0, 7, 39, 1};
        saved.timeZoneId = "Europe/London";
        saved.autoUpdate = false;
        ChartManager.saveItem(item, false);

        ArrayList<MenuItem> loaded = ChartManager.chartItems;
        // The item list is swapped for one holding only the database root, so the record is found
        // only if loadItem rebuilt it from the stored key; the original list goes back before the
        // assert, so a failure does not leave it swapped.
        ChartManager.chartItems = new ArrayList<>();
        new MenuItem(ChartManager.chartItems, -1, 4, "Database", ChartManager.minItemId);
        ChartManager.loadItem(ChartManager.makeKey(item.itemId));
        ChartData back = MenuItem.findById(ChartManager.chartItems, item.itemId).signData;
        ChartManager.chartItems = loaded;
        // Minutes and seconds are padded with a literal "0", which fits only the single-digit
        // values used here.
        assertEquals("Ada (London)|1815-12-10 13:05:09|-0.5|London|[51, 30, 26, 0, 0, 7, 39, 1]|Europe/London|false",
                back.title + "|" + back.year + "-" + back.month + "-" + back.day + " " + back.hour + ":0" + back.minute + ":0" + back.second
                        + "|" + back.utcOffset + "|" + back.label + "|" + java.util.Arrays.toString(back.flags) + "|" + back.timeZoneId + "|" + back.autoUpdate);
    }

    @Test
    public void entriesOfOneDateSortByTitleAndAShorterTitleFirst() {
        MenuItem[] entries = new MenuItem[3];
        String[] titles = {"Ann", "Anna", "Ann"};
        for (int i = 0; i < 3; i++) {
            entries[i] = new MenuItem(ChartManager.chartItems, ChartManager.minItemId, 11, titles[i], 0);
            entries[i].signData = new ChartData();
            // Only the year is set, so all three share one date and their order rests on the
            // titles.
            entries[i].signData.year = 1990;
        }
        EntryToolbar.EntryComparator order = new EntryToolbar.EntryComparator();
        // A title that is a prefix of another sorts first, and equal titles with equal dates
        // compare as 0.
        assertTrue(order.compare(entries[0], entries[1]) < 0);
        assertTrue(order.compare(entries[1], entries[0]) > 0);
        assertEquals(0, order.compare(entries[0], entries[2]));
    }

    void drawWheel() {
        View view = wheel.chartView.view;
        // Draws into a throwaway bitmap; only what drawing does to the renderer matters here.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void frames(int count) {
        for (int frame = 0; frame < count; frame++) {
            // Real time passes between frames so that the elapsed-time scaling has something to
            // measure.
            try { Thread.sleep(5); } catch (InterruptedException e) { }
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            drawWheel();                             // each drawn frame lets the next step run
        }
    }

    @Test
    public void timeSteppingMovesTheChartInItsThreeModes() {
        panel = Ui.openTab(3);
        ChartData chart = chart();
        chart.year = 2000; chart.month = 1; chart.day = 1; chart.hour = 12; chart.minute = 0; chart.second = 0;
        // A step is provisional: cancel restores the previous time and accept keeps the new one.
        press(8);                                    // +1 day
        assertEquals(2, chart.day);
        press(201);                                  // cancel
        assertEquals(1, chart.day);
        press(14);                                   // +15 min
        press(200);                                  // accept
        assertEquals(15, chart.minute);
        assertNull(chart.linkedChart);

        // Hold and toggle repeat one step a drawn frame, each scaled by the time since the last
        press(102);                                  // hold: steps while pressed
        long start = chart.calendar.getTimeInMillis();
        Button plusHour = Ui.tagged(panel, 12);
        long now = SystemClock.uptimeMillis();
        // The press is sent as raw touch events, so the button stays held through the frames until
        // ACTION_UP.
        plusHour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        frames(10);
        plusHour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.settle();
        long held = chart.calendar.getTimeInMillis();
        assertTrue(held > start);
        frames(3);
        assertEquals(held, chart.calendar.getTimeInMillis());   // stopped on release

        press(103);                                  // toggle: steps from one click to the next
        // performClick starts the toggle and the frames below advance it; the next click stops it.
        Ui.tagged(panel, 11).performClick();         // -1 h
        frames(10);
        Ui.click(Ui.tagged(panel, 11));
        long toggled = chart.calendar.getTimeInMillis();
        // Stepping by minus one hour must leave the time earlier than where the hold ended.
        assertTrue(toggled < held);
        frames(3);
        assertEquals(toggled, chart.calendar.getTimeInMillis());
    }
}
