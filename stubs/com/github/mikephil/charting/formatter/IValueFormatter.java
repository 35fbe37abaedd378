// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The value formatter type.
// The app only keeps one in a field, so it declares no methods.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
}
