/*
 * Holds a float value together with the integer index it belongs to.
 */
package com.tormezo.astrology.aspects;

public class IndexedValue {
    public float value;
    public int index;

    public IndexedValue(float value, int index) {
        this.value = value;
        this.index = index;
    }
}
