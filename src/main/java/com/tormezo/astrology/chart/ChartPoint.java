/*
 * Holds one chart point: an integer key and its float value, both public and mutable.
 */
package com.tormezo.astrology.chart;

public class ChartPoint {
    public float value;
    public int key;

    public ChartPoint(int key, float value) {
        this.key = key;
        this.value = value;
    }
}
