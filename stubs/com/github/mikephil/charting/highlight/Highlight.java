// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The highlight of a touched value.
package com.github.mikephil.charting.highlight;

public class Highlight {
    /** The highlighted value's x and y, in data units. */
    public final float x;
    public final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
