/*
 * Mutable pair of float coordinates, posX and posY.
 */
package com.tormezo.astrology.chart2;

public class PointF2 {
    public float posX;
    public float posY;
}
