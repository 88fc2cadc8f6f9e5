package com.tormezo.astrology.chart;

import com.tormezo.astrology.charts.ChartConfig;

import java.util.ArrayList;

public class ChartLayout {
    public int baseIndex = 0;
    public int signCount = 12;
    /**
     * Offsets are consecutive: the signs take signCount slots and each later group takes
     * ChartConfig.groupSize slots. With groupSize 10: signOffset 12, planetOffset 22, totalSize
     * 72.
     */
    public int signOffset = baseIndex + signCount;
    public int planetOffset = signOffset + ChartConfig.groupSize;
    public int aspectOffset = planetOffset + ChartConfig.groupSize;
    public int nodeOffset = aspectOffset + ChartConfig.groupSize;
    public int pointOffset = nodeOffset + ChartConfig.groupSize;
    public int angleOffset = pointOffset + ChartConfig.groupSize;
    public int totalSize = angleOffset + ChartConfig.groupSize;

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

        // Signs are spaced 30 apart, so key i gets i*30, giving 0 to 330 for 12 signs.
        for (i = 0; i < signCount; i++)
            points.add(new ChartPoint(i, i * 30));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(100 + i, i * 5));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(1000 + i, i * 5));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(2000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(2000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(4000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(5000 + i, 0));

        for (i = 0; i < ChartConfig.groupSize; i++)
            points.add(new ChartPoint(6000 + i, 0));

        fillValues();
    }

    /**
     * values is a snapshot copied from points, so call this again whenever point values change.
     */
    public void fillValues() {
        values = new float[points.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = points.get(i).value;
    }
}
