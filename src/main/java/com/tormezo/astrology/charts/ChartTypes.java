package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;

import java.util.ArrayList;

public class ChartTypes {
    public static ArrayList<ChartType> types;
    public static String[] names;
    private static ChartType current;
    /**
     * Starting at -1 forces the first selectType call to load a type.
     */
    public static int currentIndex = -1;

    public ChartTypes() {
        initTypes();
    }

    public static ChartType selectType(com.tormezo.astrology.chart2.ChartRenderer chartView) {

        int type = AppGlobals.getOrbPreset(chartView);
        
        
        // A house value of 3 reuses type 1, so the list of three only needs indices 0 to 2.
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
        types = new ArrayList();

        types.add(new ChartType(1));
        types.add(new ChartType(2));
        types.add(new ChartType(3));

        names = new String[types.size()];

        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).name;
        }
    }

}
