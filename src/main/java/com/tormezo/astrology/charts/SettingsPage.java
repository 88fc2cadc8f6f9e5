/*
 * Ties tab 5's panel to the settings tree: each selection redraws ChartSettings.items on the panel
 * in MenuItem's settings mode, then reactivates the main menu's selected tab.
 */
package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.FlowLayout;

public class SettingsPage {
    FlowLayout container;

    public SettingsPage(FlowLayout container) {
        this.container = container;
    }

    public void onItemSelected(int input) {
        MenuItem.show(MenuItem.modeSettings, container, ChartSettings.items, input);
        // Refreshes after show so the layout reflects the newly shown settings items.
        AppGlobals.mainMenu.activateSelected();
    }
    
    
}
