// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The axis value formatter.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    /** Returns the label for an axis value. */
    String getFormattedValue(float value, AxisBase axis);
}
