package com.tormezo.astrology.charts;

import com.tormezo.astrology.AppGlobals;

/**
 * Counts ruler and exaltation scores for each of two sides, each side counting down from
 * planetCount.
 */
public class PlanetScores {
    public int planetCount = ChartConfig.planetCount;
    public int limit = 5;
    /**
     * planetCount is declared above, so both sides start at 15.
     */
    public int[] rulerScores = new int[]{planetCount, planetCount};
    public int[] exaltationScores = new int[]{planetCount, planetCount};
    public int index;
    private boolean[] hasDignity;
    private boolean[] hasDebility;

    public PlanetScores(int i) {
        index = i;
    }
    
    public void computeScores(com.tormezo.astrology.chart2.ChartRenderer chartView) {
        for (int side : new int[]{0, 1}) { 
            hasDignity = AppGlobals.getChartPlanets(chartView, side);
            hasDebility = AppGlobals.getDataPlanets(chartView, side);

            rulerScores[side] = planetCount;
            exaltationScores[side] = planetCount;

            for (int planet = 0; planet < planetCount; planet++) {
                // A planet lacking dignity or below its minimum mode lowers both scores.
                // Otherwise, lacking debility lowers only exaltation, so exaltation never exceeds
                // ruler. Example: 3 and 2 such planets give ruler 12, exaltation 10.
                if ((!hasDignity[planet]) || (AppGlobals.layoutMode < ChartSettings.planetMinMode[planet])) {
                    rulerScores[side]--;
                    exaltationScores[side]--;
                } else if (!hasDebility[planet]) {
                    exaltationScores[side]--;
                }
            }
        }
    }
}
