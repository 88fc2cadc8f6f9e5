/*
 * Robolectric tests with native graphics that launch the app, take the first group's two renderers
 * and check what they draw: pixel colours, exact bitmap equality, the texts sent to a canvas, and
 * how touches and tab 4's mode row change them. Settings are changed through AppGlobals'
 * preferences, whose keys are the settings' resource names, and a fresh draw follows each change.
 * Static state such as AppGlobals.layoutMode is shared across tests, so a test that changes it
 * sets it back.
 */
package com.tormezo.astrology.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.aspects.AspectCalculator;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.chart2.ChartRenderer2;
import com.tormezo.astrology.slider.SliderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wheel and the table panel, the aspect popup, the chart-type mode row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    ChartRenderer wheel, table;

    @Before
    public void start() {
        AppStart.launch();
        Ui.dismissNews();
        // These are taken after launch so that they belong to the activity just started; the
        // landscape test calls start again for the same reason.
        wheel = SliderManager.currentGroup.panels.get(0);
        table = SliderManager.currentGroup.panels.get(1);
    }

    static Bitmap draw(ChartRenderer renderer) {
        View view = renderer.chartView.view;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Set before every draw so the picture follows settings and charts changed since the
        // previous draw.
        renderer.dirty = true;
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the sign ring in a colour (not white, grey or black), sampled around it. */
    int colouredSignRing(Bitmap bitmap) {
        int coloured = 0;
        // The ring is sampled at 0.8 of baseY plus 0.2 of topY, in chart units scaled by unitSize,
        // around a centre 50 units in on both axes.
        float radius = (wheel.baseY * 0.8f + wheel.topY * 0.2f) * wheel.unitSize;
        // Degrees 3, 13, and so on up to 353 give 36 samples; the test needs more than 20 coloured
        // ones after switching to element colours.
        for (int degree = 3; degree < 360; degree += 10) {
            int x = (int) (50 * wheel.unitSize + radius * Math.cos(Math.toRadians(degree)));
            int y = (int) (50 * wheel.unitSize + radius * Math.sin(Math.toRadians(degree)));
            int pixel = bitmap.getPixel(x, y);
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            // A pixel counts when it is not fully transparent and its strongest and weakest
            // channels differ by more than 12: (200, 120, 40) counts with a spread of 160, while
            // the grey (128, 128, 130) has a spread of 2 and does not.
            if (Color.alpha(pixel) > 0 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 12) coloured++;
        }
        return coloured;
    }

    /** Sets the first chart to 4.6.1975 09:09 at UTC-7 in Los Angeles. */
    void fixedChart() {
        ChartData chart = wheel.chartObjects.get(0);
        chart.year = 1975; chart.month = 6; chart.day = 4; chart.hour = 9; chart.minute = 9; chart.second = 0;
        chart.utcOffset = -7f;
        chart.flags = new int[]{34, 3, 8, 0, 118, 14, 37, 1};
        // update is called once every field is set, so the chart is recomputed from the complete
        // new values.
        chart.update();
    }

    /** Remembers the texts drawn on it. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the view gets the
        // event directly, not through the window's input queue.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void wheelAndTableDrawAndSwipeAndFollowTheSettings() {
        assertEquals("plain sign ring", 0, colouredSignRing(draw(wheel)));
        // The key is the resource name that ChartSettings reads as ringMode, and value 2 picks
        // element colours.
        AppGlobals.putIntPref("chartSignsColors", 2);   // the sign ring in element colours
        assertTrue("coloured sign ring", colouredSignRing(draw(wheel)) > 20);

        draw(table);
        assertEquals(200, table.drawnTable);   // the planet table
        View view = table.chartView.view;
        touch(view, MotionEvent.ACTION_DOWN, 200, 50);
        // Moving left by a quarter of the view's width from x = 200 is the swipe that turns the
        // table to the aspect grid; settle then runs the tasks that the swipe posted.
        touch(view, MotionEvent.ACTION_MOVE, 200 - view.getWidth() / 4f, 50);
        touch(view, MotionEvent.ACTION_UP, 200 - view.getWidth() / 4f, 50);
        AppStart.settle();
        draw(table);
        assertEquals(203, table.drawnTable);   // the aspect grid
    }

    @Test
    public void aspectLinesOfLineMode6LieWhereMode1PutsThem() {
        fixedChart();
        // chartPlanetLines is read as angleIndex, so this test compares line modes 1 and 6 on the
        // same chart.
        AppGlobals.putIntPref("chartPlanetLines", 1);
        Bitmap mode1 = draw(wheel);
        // At least one aspect of type 0 must have been found, so the comparison below covers a
        // drawn aspect line and not an empty wheel.
        assertTrue("a conjunction is drawn", AspectCalculator.aspects.stream().anyMatch(aspect -> aspect.type == 0));
        AppGlobals.putIntPref("chartPlanetLines", 6);   // the same radial offset, 0
        // sameAs needs equal size, equal config and every pixel equal, so any shift of a line
        // between the two modes fails the test.
        assertTrue(mode1.sameAs(draw(wheel)));
    }

    @Test
    public void anUprightAspectGridReadsEachOrbUnder5AsItsIntegerOverItsDecimal() {
        // Changing the qualifiers and calling start again relaunches the app in landscape,
        // replacing the portrait renderers taken before the test.
        RuntimeEnvironment.setQualifiers("land");   // the table stands beside the wheel
        start();
        assertTrue(table.chartView.height > table.chartView.width);
        fixedChart();
        table.houseSystem = 1;
        // The wheel's draw must come first; the table then draws onto a TextCanvas so that the
        // texts it emits can be read back.
        draw(wheel);
        View view = table.chartView.view;
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        table.dirty = true;
        table.draw(canvas);
        List<Float> read = new ArrayList<>(), orbs = new ArrayList<>();
        // Each orb is drawn as two texts, a sign (plus or en dash) with the integer such as "+3",
        // then the decimal such as ".7"; dropping the sign and joining them reads 3.7.
        for (int i = 0; i + 1 < canvas.texts.size(); i++)
            if (canvas.texts.get(i).matches("[+\u2013]\\d") && canvas.texts.get(i + 1).matches("\\.\\d"))
                read.add(Float.parseFloat(canvas.texts.get(i).substring(1) + canvas.texts.get(i + 1)));
        // Only orbs under 5 are compared, and in aspectMarkers order, so the grid must draw them
        // in that order for the check by index below.
        for (ChartRenderer2.AspectMarker marker : table.aspectMarkers)
            if (Math.abs(marker.orbit) < 5) orbs.add(Math.abs(marker.orbit));
        // These two checks make the fixed chart cover both a decimal from .5 to below .95 and a
        // negative orb, so the upper decimal range and the minus sign are both exercised.
        assertTrue("an orb with a decimal of .5 or more", orbs.stream().anyMatch(orb -> orb % 1 >= 0.5f && orb % 1 < 0.95f));
        assertTrue("an orb below zero", table.aspectMarkers.stream().anyMatch(marker -> marker.orbit < 0));
        assertEquals(orbs.size(), read.size());
        // A tolerance of 0.051 accepts a value cut to one decimal: 3.74 read as 3.7 differs by
        // 0.04.
        for (int i = 0; i < orbs.size(); i++) assertEquals(orbs.get(i), read.get(i), 0.051f);
    }

    @Test
    public void longPressOnAnAspectOpensItsDetailsAndExactMovesTheChart() {
        table.houseSystem = 1;
        draw(wheel);   // the wheel finds the aspects that the grid shows
        draw(table);
        ChartRenderer2.AspectMarker marker = table.aspectMarkers.get(0);
        touch(table.chartView.view, MotionEvent.ACTION_DOWN, marker.pixelX, marker.pixelY);
        // Advancing the looper clock 1100 ms with no ACTION_UP passes the long-press delay, so the
        // press opens the aspect's popup.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(ButtonFactory.popupShown);

        ChartData chart = wheel.chartObjects.get(0);
        long before = chart.calendar.getTimeInMillis();
        Ui.click(Ui.tagged(ButtonFactory.popupPanel, 1));   // "exact"
        // Pressing exact must move the chart's time, after which the two planets' longitudes
        // differ by the aspect's angle to within 0.01 degree.
        assertNotEquals(before, chart.calendar.getTimeInMillis());
        // Longitudes sit in planetData.values from longitudeOffset on, one per planet index.
        float first = chart.planetData.values[chart.planetData.longitudeOffset + marker.firstPlanet];
        float second = chart.planetData.values[chart.planetData.longitudeOffset + marker.secondPlanet];
        assertEquals(AspectCalculator.aspectAngles[marker.aspectType], Math.abs(AppGlobals.angleDifference(first, second)), 0.01);
    }

    @Test
    public void modeRowSwitchesViewsTypesAndKeepsThemAfterARestart() {
        FlowLayout panel = Ui.openTab(4);
        Ui.click(ButtonFactory.optionButtons[1]);   // two view
        assertEquals(1, wheel.viewMode);
        assertEquals(1, table.viewMode);

        ChartData firstChart = wheel.chartObjects.get(0);
        LinearLayout row = (LinearLayout) ButtonFactory.optionButtons[0].getParent();
        Ui.click(row.getChildAt(2));   // swap
        assertSame(firstChart, wheel.chartObjects.get(1));
        assertEquals(0, wheel.viewMode);

        // The grid flag is kept per chart type and view mode, so the toggle is read back at the
        // same pair of indices.
        boolean grid = wheel.lineMask[wheel.chartType][wheel.viewMode];
        Ui.click(ButtonFactory.optionButtons[3]);
        assertEquals(!grid, wheel.lineMask[wheel.chartType][wheel.viewMode]);

        Ui.click(ButtonFactory.optionButtons[2]);   // the type popup
        Ui.click(Ui.text(ButtonFactory.popupPanel, "Synastry"));
        assertEquals(2, wheel.chartType);
        Ui.click(ButtonFactory.optionButtons[2]);
        Ui.click(Ui.text(ButtonFactory.popupPanel, "Progressions"));
        // At layoutMode 0, choosing progressions opens the tariff dialog and leaves the chart type
        // at 2.
        assertNotNull("tariff dialog", Ui.text(Ui.dialog().getWindow().getDecorView(), "Progressions are available"));
        assertEquals(2, wheel.chartType);
        Ui.answer(AlertDialog.BUTTON_NEGATIVE);
        ButtonFactory.dismissPopup();

        AppGlobals.layoutMode = 1;   // as if tier 1 were bought
        Ui.click(ButtonFactory.optionButtons[2]);
        Ui.click(Ui.text(ButtonFactory.popupPanel, "Progressions"));
        assertEquals(4, wheel.chartType);
        AppGlobals.layoutMode = 0;

        // The relaunch checks what was stored: both panels come back with type 4, and the grid
        // toggle, made in view 0 of the starting chart type, is read at lineMask[1][0].
        AppStart.launch();
        assertEquals(4, SliderManager.currentGroup.panels.get(0).chartType);
        assertEquals(4, SliderManager.currentGroup.panels.get(1).chartType);
        assertEquals(!grid, SliderManager.currentGroup.panels.get(0).lineMask[1][0]);
    }
}
