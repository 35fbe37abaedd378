// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.a_2;

public class XAxis extends a_2 {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean avoidFirstLastClipping;

    /** setPosition: where the labels go. */
    public void a(XAxisPosition position) {
        this.position = position;
    }

    /** setAvoidFirstLastClipping: keep the first and last labels inside the chart. */
    public void d(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public XAxisPosition getPosition() { return position; }
    public boolean isAvoidFirstLastClipping() { return avoidFirstLastClipping; }
}
