/*
 * Builds a flat list of chart points in the slot order that the offset fields describe, then
 * copies their values into a parallel float array. The first signCount points are cusps at
 * 30-degree steps. Seven further groups of ChartConfig.groupSize points follow, keyed from 100,
 * 1000, 2000 and so on up to 6000, so a key shows its group.
 */
package com.tormezo.astrology.chart;

import com.tormezo.astrology.charts.ChartConfig;

import java.util.ArrayList;

public class ChartLayout {
    /**
     * The offsets below are computed once, when the object is built, from these fields, so
     * changing baseIndex or signCount later does not move them.
     */
    public int baseIndex = 0;
    public int signCount = 12;
    /**
     * Offsets are consecutive: the house cusps take signCount slots and each later group takes
     * ChartConfig.groupSize slots: longitudes, display angles, speeds in degrees a day, speeds in
     * percent of the mean motion, motion codes, dignities and sign indexes. With groupSize 10:
     * longitudeOffset 12, displayOffset 22, totalSize 82.
     */
    public int longitudeOffset = baseIndex + signCount;
    public int displayOffset = longitudeOffset + ChartConfig.groupSize;
    public int speedOffset = displayOffset + ChartConfig.groupSize;
    public int percentOffset = speedOffset + ChartConfig.groupSize;
    public int motionOffset = percentOffset + ChartConfig.groupSize;
    public int dignityOffset = motionOffset + ChartConfig.groupSize;
    public int signOffset = dignityOffset + ChartConfig.groupSize;
    public int totalSize = signOffset + ChartConfig.groupSize;

    ChartData profile;

    public ArrayList<ChartPoint> points;
    public float[] values;

    public ChartLayout(ChartData profile) {
        this.profile = profile;
        fillPoints();
    }

    public void fillPoints() {
        points = new ArrayList<ChartPoint>();

        int i;

        // Cusp i starts at i*30 degrees, giving 0, 30, up to 330 for 12 cusps.
        for (i = 0; i < signCount; i++)
            points.add(new ChartPoint(i, i * 30));

        // The longitude and display groups start at i*5 degrees; the later five groups start at 0.
        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(100 + i, i * 5));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(1000 + i, i * 5));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(2000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(3000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(4000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(5000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(6000 + i, 0));

        fillValues();
    }

    /**
     * values is a copy, not a view: after points change, this must run again or values stays
     * stale.
     */
    public void fillValues() {
        values = new float[points.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = points.get(i).value;
    }
}
