// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// Called here as com.github.mikephil.charting.e.d_2: the axis value formatter (IAxisValueFormatter).
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.c.a_2;

public interface d_2 {
    /** Returns the label for an axis value. */
    String a(float value, a_2 axis);
}
