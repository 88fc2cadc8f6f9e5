/*
 * Builds the list of chart style sets, each from a group of drawable resources, picks one, and has
 * AppGlobals load it. The list and the selection are static, so every ThemeManager instance shares
 * them, and each construction rebuilds the list and resets the selection.
 */
package com.tormezo.astrology.themes;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;

import java.util.ArrayList;

public class ThemeManager {

    public static ArrayList<ChartStyleSet> themes;
    public static boolean applied = false;
    public static int selected = 0;

    public ThemeManager() {

        initThemes();
    }

    public void initThemes() {

        themes = new ArrayList();

        themes.add(new ChartStyleSet(
                1, true, R.drawable.theme1_button,
                R.drawable.theme1_bar_button_bottom,
                R.drawable.theme1_bar_button_right,
                R.drawable.theme1_bar_flow_layouts,
                R.drawable.theme2_bar_flow_layouts_red,
                R.drawable.theme2_bar_flow_layouts_green,
                R.drawable.theme2_bar_flow_layouts_blue,
                R.drawable.theme1_bar_line_top_left,
                R.drawable.theme1_bar_line_top_right,
                R.drawable.theme1_bar_line_bottom_left));

                // Second set, built mostly from the theme2 drawables; list positions are
                // zero-based, so this one sits at index 1.
                themes.add(new ChartStyleSet(
                1, true, R.drawable.theme2_button,
                R.drawable.theme2_bar_button_bottom,
                R.drawable.theme2_bar_button_right,
                R.drawable.theme2_bar_flow_layouts,
                R.drawable.theme2_bar_flow_layouts_red,
                R.drawable.theme2_bar_flow_layouts_green,
                R.drawable.theme2_bar_flow_layouts_blue,
                R.drawable.theme2_bar_line_top_left,
                R.drawable.theme2_bar_line_top_right,
                R.drawable.theme2_bar_line_bottom_left));

                // Picks the second set, at index 1; it is set before loadTheme so that the load
                // sees the new choice.
                selected = 1;
        AppGlobals.loadTheme();
    }
}
