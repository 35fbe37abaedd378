// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// Called here as com.github.mikephil.charting.d.g: the candle entry, whose a() is its high value.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.Entry;

public class g extends Entry {
    private final float high;

    public g(float x, float high) {
        super(x, high);
        this.high = high;
    }

    /** The high value. */
    public float a() {
        return high;
    }
}
