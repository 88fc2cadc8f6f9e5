/*
 * Keeps the three orb presets in a list built by initTypes and hands each renderer the preset its
 * chart asks for, caching the last pick in static fields shared by all charts.
 */
package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;

import java.util.ArrayList;

public class OrbPresets {
    public static ArrayList<OrbPreset> types;
    public static String[] names;
    private static OrbPreset current;
    /**
     * Starting at -1 forces the first selectType call to load a type.
     */
    public static int currentIndex = -1;

    public OrbPresets() {
        initTypes();
    }

    public static OrbPreset selectType(com.tormezo.astrology.chart2.ChartRenderer chartView) {

        // The value is used directly as a list index: 0 is narrow, 1 standard and 2 wide, and
        // after the remap below a stored 3 also lands on index 1, the standard preset.
        int type = AppGlobals.getOrbPreset(chartView);
        
        
        // A preset value of 3 reuses preset 1, so the list of three only needs indices 0 to 2.
        if (type == 3) {
            type = 1;
        } 
        
        // The entry is looked up only when the index changes; otherwise the cached type is
        // returned.
        if (type != currentIndex) {
            currentIndex = type;
            current = types.get(currentIndex);
        }
        
        return current;
    }

    public static void initTypes() {
        // initTypes must run before selectType, since types is null until then.
        types = new ArrayList();

        types.add(new OrbPreset(1));
        types.add(new OrbPreset(2));
        types.add(new OrbPreset(3));

        // names follows types in the same order, so a name's index is the index that selectType
        // uses.
        names = new String[types.size()];

        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).name;
        }
    }

}
