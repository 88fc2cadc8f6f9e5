package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;

/**
 * Counts the planets shown in the chart and in the aspect grid for each of two sides, each side
 * counting down from planetCount.
 */
public class PlanetScores {
    public int planetCount = ChartConfig.planetCount;
    public int limit = 5;
    /**
     * planetCount is declared above, so both sides start at 15.
     */
    public int[] chartPlanetCounts = new int[]{planetCount, planetCount};
    public int[] gridPlanetCounts = new int[]{planetCount, planetCount};
    public int index;
    private boolean[] chartPlanets;
    private boolean[] dataPlanets;

    public PlanetScores(int i) {
        index = i;
    }
    
    public void countPlanets(com.tormezo.astrology.chart2.ChartRenderer chartView) {
        for (int side : new int[]{0, 1}) { 
            chartPlanets = AppGlobals.getChartPlanets(chartView, side);
            dataPlanets = AppGlobals.getDataPlanets(chartView, side);

            chartPlanetCounts[side] = planetCount;
            gridPlanetCounts[side] = planetCount;

            for (int planet = 0; planet < planetCount; planet++) {
                // A planet left out of the chart or below its minimum mode lowers both counts.
                // Otherwise, one left out of the data planets lowers only the grid count, so that
                // never exceeds the chart count. Example: 3 and 2 such planets give 12 and 10.
                if ((!chartPlanets[planet]) || (AppGlobals.layoutMode < ChartSettings.planetMinMode[planet])) {
                    chartPlanetCounts[side]--;
                    gridPlanetCounts[side]--;
                } else if (!dataPlanets[planet]) {
                    gridPlanetCounts[side]--;
                }
            }
        }
    }
}
