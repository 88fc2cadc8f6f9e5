package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;

import java.util.ArrayList;

public class OrbPresets {
    public static ArrayList<OrbPreset> presets;
    public static String[] names;
    private static OrbPreset current;
    /**
     * Starting at -1 forces the first selectPreset call to load a preset.
     */
    public static int currentIndex = -1;

    public OrbPresets() {
        initPresets();
    }

    public static OrbPreset selectPreset(com.tormezo.astrology.chart2.ChartRenderer chartView) {

        int preset = AppGlobals.getOrbPreset(chartView);
        
        
        // A preset value of 3 reuses preset 1, so the list of three only needs indices 0 to 2.
        if (preset == 3) {
            preset = 1;
        } 
        
        // The entry is looked up only when the index changes; otherwise the cached preset is
        // returned.
        if (preset != currentIndex) {
            currentIndex = preset;
            current = presets.get(currentIndex);
        }
        
        return current;
    }

    public static void initPresets() {
        presets = new ArrayList();

        presets.add(new OrbPreset(1));
        presets.add(new OrbPreset(2));
        presets.add(new OrbPreset(3));

        names = new String[presets.size()];

        for (int i = 0; i < presets.size(); i++) {
            names[i] = presets.get(i).name;
        }
    }

}
