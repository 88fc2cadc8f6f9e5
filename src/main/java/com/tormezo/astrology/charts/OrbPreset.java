/*
 * Builds one table of orb limits, each entry the product of three factors: the aspect's standard
 * orb, the preset's factor and a factor for the chart point.
 */
package com.tormezo.astrology.charts;

/**
 * One orb preset: orbLimits[aspect][point] is the widest orb in degrees at which the aspect counts
 * for that chart point. Preset 1 is narrow, 2 standard and 3 wide; the Sun and Moon get wider
 * orbs and the points from the nodes on narrower ones.
 */
public class OrbPreset {
    static String[] presetNames = {"Narrow", "Standard", "Wide"};
    static float[] presetFactors = {0.75f, 1.0f, 1.25f};
    // Standard orbs for the aspect angles of AspectCalculator.aspectAngles, in that order
    static float[] standardOrbs = {8f, 2f, 1.5f, 2f, 5f, 2f, 1.5f, 7f, 7f, 2f, 2f, 3f, 8f};

    public String name;
    public float[][] orbLimits;

    public OrbPreset(int preset) {
        // The preset must be 1, 2 or 3; any other value makes presetNames and presetFactors throw
        // ArrayIndexOutOfBoundsException.
        name = presetNames[preset - 1];
        orbLimits = new float[standardOrbs.length][ChartConfig.planetCount];
        for (int aspect = 0; aspect < standardOrbs.length; aspect++) {
            for (int point = 0; point < ChartConfig.planetCount; point++) {
                // Points 0 and 1 get 1.25, points from index 10 on get 0.5 and the rest 1.0; for
                // example, preset 1, aspect 0, point 0 gives 8 × 0.75 × 1.25 = 7.5 degrees.
                float pointFactor = point < 2 ? 1.25f : (point >= 10 ? 0.5f : 1.0f);
                orbLimits[aspect][point] = standardOrbs[aspect] * presetFactors[preset - 1] * pointFactor;
            }
        }
    }
}
