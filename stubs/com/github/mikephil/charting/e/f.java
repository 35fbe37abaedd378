// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// Called here as com.github.mikephil.charting.e.f: the value formatter type (IValueFormatter).
// The app only keeps one in a field, so it declares no methods.
package com.github.mikephil.charting.e;

public interface f {
}
