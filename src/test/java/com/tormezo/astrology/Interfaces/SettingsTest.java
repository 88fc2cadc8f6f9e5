/*
 * Drives the astro-set pages of tab 4 and the settings pages of tab 5 through the Ui helper, then
 * checks the static state they change in ChartSettings, ChartTables, AspectCalculator, AppGlobals
 * and DisplayScale. Each test starts from Ui.freshStart and checks the charts of the first panel
 * of the current slider group. Choices on a page are clicked through tags that join an index and a
 * setting key, and the same index comes back in the stored arrays, so "13:planets" toggles
 * planetVisible[0][13]. Stored values are read again after AppStart.launch to show that they
 * outlive a restart.
 */
package com.tormezo.astrology.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.Swetest;
import com.tormezo.astrology.aspects.AspectCalculator;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.chart2.ChartTables;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.TariffPage;
import com.tormezo.astrology.slider.SliderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The astro sets of tab 4 with their scopes, and the settings of tab 5. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ChartRenderer wheel;
    FlowLayout panel;

    @Before
    public void start() {
        Ui.freshStart();
        wheel = SliderManager.currentGroup.panels.get(0);
    }

    /** Opens tab 4, or goes back to its list when it is open, and picks a set. */
    void openSet(String name) {
        // The panel is read before the tab is opened, so later lookups in the same test search
        // this panel.
        panel = Ui.tab(4).panels[0];
        // A second tap on a selected tab button hides its panel, so an open tab goes back to its
        // list through the -999 tag instead.
        if (Ui.tab(4).button.isSelected()) Ui.click(Ui.tagged(panel, -999));
        else Ui.openTab(4);
        Ui.click(Ui.text(panel, name));
    }

    @Test
    public void houseSystemPickRecomputesTheCusps() throws Exception {
        openSet("House system");
        Ui.click(Ui.tagged(panel, "2:chartHouses"));   // Koch
        ChartData chart = wheel.chartObjects.get(0);
        Calendar ut = chart.calendar;
        // Calendar.MONTH counts from zero, hence the +1. No part is zero-padded, so 9:05:07
        // becomes "9:5:7". The position is 0, 0.
        double[] expected = Swetest.cusps(ut.get(Calendar.DAY_OF_MONTH) + "." + (ut.get(Calendar.MONTH) + 1) + "." + ut.get(Calendar.YEAR),
                ut.get(Calendar.HOUR_OF_DAY) + ":" + ut.get(Calendar.MINUTE) + ":" + ut.get(Calendar.SECOND), 0, 0, 'K');
        // The twelve cusps sit in planetData.values from baseIndex on. Each must lie within 1/60
        // of the expected value, measured with Swetest.distance.
        for (int cusp = 0; cusp < 12; cusp++)
            assertEquals(0, Swetest.distance(expected[cusp], chart.planetData.values[chart.planetData.baseIndex + cusp]), 1 / 60.0);
    }

    @Test
    public void orbsPlanetsAspectationAndAspectsChangeTheAspects() {
        ChartData chart = wheel.chartObjects.get(0);
        // The same chart fills both slots of the pair passed to calculateAspects.
        ChartData[] charts = {chart, chart};
        AspectCalculator.calculateAspects(wheel, charts, 1);
        // This count with the current orbs is the baseline. Wider orbs may only keep or add
        // aspects and narrower ones only keep or drop them, so the checks use >= and <= rather
        // than exact counts.
        int standard = AspectCalculator.aspects.size();
        openSet("Orbs");
        Ui.click(Ui.tagged(panel, "2:orbises"));   // wide
        AspectCalculator.calculateAspects(wheel, charts, 1);
        assertTrue(AspectCalculator.aspects.size() >= standard);
        Ui.click(Ui.tagged(panel, "0:orbises"));   // narrow
        AspectCalculator.calculateAspects(wheel, charts, 1);
        int narrow = AspectCalculator.aspects.size();
        assertTrue(narrow <= standard);

        openSet("Aspects");
        Ui.click(Ui.tagged(panel, "4:aspects"));   // sextiles off
        AspectCalculator.calculateAspects(wheel, charts, 1);
        // The tag index 4 is the same number as Aspect.type, so no aspect of that type may remain.
        for (com.tormezo.astrology.aspects.Aspect aspect : AspectCalculator.aspects) assertTrue(aspect.type != 4);

        openSet("Aspectation");
        Ui.click(Ui.tagged(panel, "0:aspectation"));   // the Sun takes no part
        AspectCalculator.calculateAspects(wheel, charts, 1);
        // Index 0 on the aspectation page is planet 0 in Aspect.first and Aspect.second.
        for (com.tormezo.astrology.aspects.Aspect aspect : AspectCalculator.aspects) assertTrue(aspect.first != 0 && aspect.second != 0);

        openSet("Planets");
        Ui.click(Ui.tagged(panel, "1:planets"));   // the Moon hidden
        assertFalse(ChartSettings.planetVisible[0][1]);
        Ui.click(Ui.tagged(panel, "13:planets"));  // Chiron: tier 1
        // A planet above the free tier is not toggled. Instead a dialog points to the tariff, and
        // its positive button opens the tariff page.
        assertNotNull(Ui.text(Ui.dialog().getWindow().getDecorView(), "available from the tariff"));
        Ui.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TariffPage.isShowing);
    }

    @Test
    public void scopeRowStoresForItsScopeOnly() {
        openSet("House system");
        // These values are read before any click. They are the expected results once the scope is
        // global again, and for the chart that is not changed.
        int global = ChartSettings.houseSystems[0][0];
        int secondChart = ChartSettings.houseSystems[1][3];
        Ui.click(Ui.text(panel, "Only for"));            // local: natal charts only
        Ui.click(Ui.tagged(panel, "7:chartHouses"));      // whole sign
        assertEquals(1, ChartTables.settingScopes[0][1]);
        // With a local scope the choice lands in row 1 and leaves the global value in row 0 as it
        // was.
        assertEquals(7, ChartSettings.houseSystems[1][1]);
        assertEquals(global, ChartSettings.houseSystems[0][0]);
        assertEquals(7, AppGlobals.getHouseSystem(wheel));

        Ui.click(Ui.text(panel, "Each chart of"));       // each chart of natal charts
        Ui.click(Ui.tagged(panel, "9:chartHouses"));      // Campanus for the first chart
        assertEquals(9, AppGlobals.getHouseSystem(wheel, 0));
        assertEquals(secondChart, AppGlobals.getHouseSystem(wheel, 1));

        // Going back to global changes only the scope. The local values 7 and 9 stay stored, as
        // the checks after the restart show.
        Ui.click(Ui.text(panel, "Global"));              // back to global
        assertEquals(global, AppGlobals.getHouseSystem(wheel));

        AppStart.launch();
        assertEquals(7, ChartSettings.houseSystems[1][1]);
        assertEquals(9, ChartSettings.houseSystems[1][2]);
        assertEquals(0, ChartTables.settingScopes[0][1]);
    }

    @Test
    public void everySettingsPageOpensWithItsChoices() {
        panel = Ui.openTab(5);
        for (com.tormezo.astrology.charts.MenuItem item : ChartSettings.items.get(0).children) {
            // Only items of type 3 or 17 open a page of choices; the others are skipped.
            if (item.type != 3 && item.type != 17) continue;
            Ui.click(Ui.text(panel, item.title));
            // The key is the failure message, so a page without a choice at index 1 is named in
            // the report.
            assertNotNull(item.key, Ui.tagged(panel, "1:" + item.key));
            // This returns to the settings list so the next item's title can be found.
            Ui.click(Ui.tagged(panel, -999));
        }
    }

    @Test
    public void settingsAreStoredAppliedAndKeptAfterARestart() {
        panel = Ui.openTab(5);
        Ui.click(Ui.text(panel, "Sign colours"));
        Ui.click(Ui.tagged(panel, "2:chartSignsColors"));
        assertEquals(2, ChartSettings.ringMode);

        // The tab is opened again and then sent back to its list with the -999 tag before the next
        // setting is picked.
        Ui.openTab(5);
        Ui.click(Ui.tagged(Ui.tab(5).panels[0], -999));   // back to the settings list
        panel = Ui.tab(5).panels[0];
        Ui.click(Ui.text(panel, "Interface size"));
        float scale = DisplayScale.scale;
        Ui.click(Ui.tagged(panel, "8:interfaceSizeSetting"));
        assertEquals(8, ChartSettings.sizeLevel);
        // The scale is only compared with its earlier value, because its absolute size depends on
        // the display.
        assertTrue(DisplayScale.scale > scale);

        AppStart.launch();
        assertEquals(2, ChartSettings.ringMode);
        assertEquals(8, ChartSettings.sizeLevel);
    }

    @Test
    public void settingsLeadToTheTariffInfoAndNewsPages() {
        // The news dialog and the tariff page are closed before each click so that the click
        // reaches the settings list. After the loop, "News" has left its dialog open.
        for (String page : new String[]{"Tariff", "Questions and wishes", "News"}) {
            Ui.dismissNews();
            TariffPage.hidePage();
            panel = Ui.openTab(5);
            Ui.click(Ui.text(panel, page));
        }
        assertNotNull(Ui.text(Ui.dialog().getWindow().getDecorView(), "v1.5"));
        Ui.dismissNews();
        TariffPage.hidePage();
        panel = Ui.openTab(5);
        Ui.click(Ui.text(panel, "Tariff"));
        // Mode 1 is the tariff page and mode 2 the questions page.
        assertTrue(TariffPage.isShowing && TariffPage.mode == 1);
        TariffPage.hidePage();
        panel = Ui.openTab(5);
        Ui.click(Ui.text(panel, "Questions and wishes"));
        assertTrue(TariffPage.isShowing && TariffPage.mode == 2);
    }
}
