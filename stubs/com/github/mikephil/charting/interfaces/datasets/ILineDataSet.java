// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set a line chart draws; LineDataSet is the one implementation. */
public interface ILineDataSet {
}
