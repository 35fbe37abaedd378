// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// Called here as com.github.mikephil.charting.f.c_2: the Highlight of a touched value.
package com.github.mikephil.charting.f;

public class c_2 {
    /** The highlighted value's x and y, in data units. */
    public final float x;
    public final float y;

    public c_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
