/*
 * Holds one theme's drawable ids, copied one-to-one from the constructor's arguments; the list
 * background has no argument of its own and reuses the panel drawable.
 */
package com.tormezo.astrology.themes;

/**
 * The background drawables of one theme: buttons, menu tabs, panels, the chart list's edit, delete
 * and rewrite modes, and the time panel's three step modes.
 */
public class ChartStyleSet {
    public int buttonBackground;
    public int bottomTabBackground;
    public int sideTabBackground;
    public int panelBackground;
    public int listBackground;
    public int deleteBackground;
    public int editBackground;
    public int rewriteBackground;
    public int stepModeBackground;
    public int holdModeBackground;
    public int toggleModeBackground;

    /**
     * The arguments are positional: red, green and blue become the delete, edit and rewrite
     * backgrounds, and topLeft, topRight and bottomLeft become the step, hold and toggle ones, so
     * swapping two arguments swaps those drawables.
     */
    public ChartStyleSet(int version, boolean enabled, int button, int bottomTab, int sideTab, int panel,
                         int red, int green, int blue, int topLeft, int topRight, int bottomLeft) {
        buttonBackground = button;
        bottomTabBackground = bottomTab;
        sideTabBackground = sideTab;
        panelBackground = panel;
        listBackground = panel;
        deleteBackground = red;
        editBackground = green;
        rewriteBackground = blue;
        stepModeBackground = topLeft;
        holdModeBackground = topRight;
        toggleModeBackground = bottomLeft;
    }
}
