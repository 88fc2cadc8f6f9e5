/*
 * Holds one tab-menu entry in four public fields that the constructor copies unchecked, so ranges
 * hold only as far as callers keep them.
 */
package com.tormezo.astrology.Interfaces;

/**
 * One entry of the tab menu: its id, icon, whether it is shown, and the slot it fills.
 */
public class MenuItemData {
    public int itemId;
    public int iconRes;
    public boolean enabled;
    public int parentIndex;

    public MenuItemData(int itemId, int iconRes, boolean enabled, int parentIndex) {
        this.itemId = itemId;
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.parentIndex = parentIndex;
    }
}
