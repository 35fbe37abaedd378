// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The data sets of a line chart, with their joint x and y range. */
public class LineData {
    private final List<ILineDataSet> dataSets;
    private float xMin = Float.MAX_VALUE;
    private float xMax = -Float.MAX_VALUE;
    private float yMin = Float.MAX_VALUE;
    private float yMax = -Float.MAX_VALUE;
    private int entryCount;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        for (ILineDataSet set : dataSets) {
            // Only LineDataSet works here, since the cast fails for other classes; the library
            // reads any ILineDataSet through its interface.
            LineDataSet s = (LineDataSet) set;
            if (s.entries.isEmpty()) continue;
            entryCount += s.entries.size();
            xMin = Math.min(xMin, s.xMin);
            xMax = Math.max(xMax, s.xMax);
            yMin = Math.min(yMin, s.yMin);
            yMax = Math.max(yMax, s.yMax);
        }
    }

    // Read by the chart.
    public List<ILineDataSet> getDataSets() { return dataSets; }
    public int getEntryCount() { return entryCount; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }
}
