// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The default value formatter, built with a number of decimals.
package com.github.mikephil.charting.formatter;

public class DefaultValueFormatter implements IValueFormatter {
    private final int digits;

    public DefaultValueFormatter(int digits) {
        // Only stored; the library formats values with this many decimals.
        this.digits = digits;
    }
}
