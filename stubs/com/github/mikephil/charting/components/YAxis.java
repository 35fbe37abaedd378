// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** A value axis, drawn on the left or the right of the chart. */
public class YAxis extends AxisBase {
}
