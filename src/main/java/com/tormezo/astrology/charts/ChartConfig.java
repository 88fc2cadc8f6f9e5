/*
 * Keeps chart settings as static fields shared across the app: body and planet counts, the entries
 * of the chart settings menu, and a list of planet score records with one marked current. The
 * constructor fills the menu entries and then resets the scores. initView is called on its own,
 * once the main menu exists.
 */
package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.ephemeris.HouseCalculator;

import java.util.ArrayList;

public class ChartConfig {
    // Ephemeris bodies, chart points, and the slots of each group of a ChartLayout
    public static int bodyCount = HouseCalculator.bodyNumbers.length;
    public static int planetCount = 15;
    /**
     * Copies planetCount once, when the class initializes, so a later change to planetCount leaves
     * groupSize unchanged.
     */
    public static int groupSize = planetCount;
    public static ArrayList<MenuItem> sets;
    public static AstroSetsPage view;
    public static ArrayList<PlanetScores> scores;
    public static int currentIndex;
    public static PlanetScores current;

    public ChartConfig() {
        initSets();
        initScores();
    }

    public static void initScores() {
        scores = new ArrayList();
        scores.add(new PlanetScores(1));
        // Resets to a single record built with index 1, at list position 0; current always holds
        // the element at currentIndex, so the two are set together.
        currentIndex = 0;
        current = scores.get(currentIndex);
    }

    /**
     * Needs mainMenu ready, and binds to whichever panel of group 4 is active when called.
     */
    public static void initView() {

        com.tormezo.astrology.Interfaces.MenuItem menu_chart = AppGlobals.mainMenu.findItemById(4);
        // panelIndex must be a valid index into panels, or the array access throws.
        view = new AstroSetsPage(menu_chart.panels[menu_chart.panelIndex]);
    }

    public static void initSets() {

        sets = new ArrayList();

        // Only this first entry passes -1 as its first argument; each later entry passes this
        // entry's title string id there.
        new MenuItem(sets, -1, 1, R.string.astrosets__);
        new MenuItem(sets, R.string.astrosets__, 15, R.string.chartHouses);
        new MenuItem(sets, R.string.astrosets__, 14, R.string.orbises);
        new MenuItem(sets, R.string.astrosets__, 12, R.string.planets);
        new MenuItem(sets, R.string.astrosets__, 18, R.string.aspectation);
        new MenuItem(sets, R.string.astrosets__, 13, R.string.aspects);

    }

}
