// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// Called here as com.github.mikephil.charting.e.c_2: the default value formatter, built with a
// number of decimals.
package com.github.mikephil.charting.e;

public class c_2 implements f {
    private final int digits;

    public c_2(int digits) {
        this.digits = digits;
    }
}
