// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// Called here as com.github.mikephil.charting.c.a_2: the axis base (AxisBase) of XAxis and YAxis.
package com.github.mikephil.charting.c;

import android.graphics.Color;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.e.d_2;

public abstract class a_2 extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean customMin;
    protected boolean customMax;
    protected float axisMinimum;
    protected float axisMaximum;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected d_2 valueFormatter;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;

    /** setDrawGridLines. */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine. */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setAxisMinimum: fixes the lower end of the axis instead of taking it from the data. */
    public void a(float min) {
        customMin = true;
        axisMinimum = min;
    }

    /** setAxisMaximum: fixes the upper end of the axis instead of taking it from the data. */
    public void b(float max) {
        customMax = true;
        axisMaximum = max;
    }

    /**
     * setLabelCount: how many labels to draw. With force, exactly that many, evenly spread from
     * the axis minimum to its maximum.
     */
    public void a(int count, boolean force) {
        labelCount = Math.max(count, 0);
        forceLabels = force;
    }

    /** setValueFormatter: turns axis values into label text. */
    public void a(d_2 formatter) {
        valueFormatter = formatter;
    }

    // Read by the chart.
    public boolean isDrawGridLines() { return drawGridLines; }
    public boolean isDrawAxisLine() { return drawAxisLine; }
    public boolean hasCustomMin() { return customMin; }
    public boolean hasCustomMax() { return customMax; }
    public float getAxisMinimum() { return axisMinimum; }
    public float getAxisMaximum() { return axisMaximum; }
    public int getLabelCount() { return labelCount; }
    public boolean isForceLabels() { return forceLabels; }
    public int getGridColor() { return gridColor; }
    public int getAxisLineColor() { return axisLineColor; }

    /** The label for a value: through the formatter when one is set. */
    public String getFormattedLabel(float value, int decimals) {
        if (valueFormatter != null) {
            return valueFormatter.a(value, this);
        }
        return String.format(java.util.Locale.US, "%." + decimals + "f", value);
    }
}
