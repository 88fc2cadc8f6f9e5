/*
 * Routes chart requests to Calculations when mode is 0; for any other mode, compute returns null
 * and update and prepare do nothing.
 */
package com.tormezo.astrology.ephemeris;

import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart2.ChartRenderer;

public class EphemerisProvider {
    int mode;

    public EphemerisProvider(int mode) {
        this.mode = mode;
        prepare();
    }

    public ChartData compute(ChartRenderer renderer, int bodyA, int bodyB, float targetAngle) {
        return mode == 0 ? Calculations.solveForAngle(renderer, bodyA, bodyB, targetAngle) : null;
    }

    public void prepare() {
        if (this.mode == 0) {
            Calculations.resetState();
        }
    }

    public void update(ChartData source) {
        if (this.mode == 0) {
            Calculations.computePosition(source);
        }
    }
}
