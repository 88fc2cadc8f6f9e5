/*
 * Fills the FlowLayout given at construction with the astro-set page: a mode row, a line break,
 * then ChartConfig.sets listed through MenuItem.showList in the astro-sets mode, with drawChart's
 * argument passed on to it.
 */
package com.tormezo.astrology.charts;

import android.view.View;

import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.FlowLayout;

public class AstroSetsPage {
    FlowLayout container;
    public AstroSetsPage(FlowLayout flowLayout) {
        container = flowLayout;
    }

    public static void hideView(View v) {
    }
    public void drawChart(int i) {
        // Clearing first means repeated calls rebuild the buttons rather than adding to the old
        // ones.
        container.removeAllViews();
        
        ButtonFactory.addModeRow(container, 4);
        ButtonFactory.addNewLine(container);

        MenuItem.showList(MenuItem.modeAstroSets, container, ChartConfig.sets, i, false);
    }
}
