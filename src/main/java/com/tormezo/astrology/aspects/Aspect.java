/*
 * A plain record for one aspect: the constructor stores all six values unchanged and checks none,
 * so the documented ranges hold only as far as the caller keeps them.
 */
package com.tormezo.astrology.aspects;

/**
 * One aspect found by AspectCalculator: the two chart points, the aspect's index in aspectAngles,
 * the signed distance from exact, the strength 1..4 and whether it is applying.
 */
public class Aspect {
    public int first;
    public int second;
    public int type;
    public float value;
    public int weight;
    public boolean applying;

    public Aspect(int first, int second, int type, float value, int weight, boolean applying) {
        this.first = first;
        this.second = second;
        this.type = type;
        this.value = value;
        this.weight = weight;
        this.applying = applying;
    }
}
