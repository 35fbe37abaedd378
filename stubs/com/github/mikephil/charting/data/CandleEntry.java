// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The candle entry, with its high value.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(float x, float high) {
        // Here y is the high; the library averages high and low.
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
