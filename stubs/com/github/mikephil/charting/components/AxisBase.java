// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The axis base of XAxis and YAxis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean customMin;
    protected boolean customMax;
    protected float axisMinimum;
    protected float axisMaximum;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected IAxisValueFormatter valueFormatter;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;

    /** setDrawGridLines. */
    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine. */
    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** fixes the lower end of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    /** fixes the upper end of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    /**
     * How many labels to draw. With force, exactly that many, evenly spread from
     * the axis minimum to its maximum.
     */
    public void setLabelCount(int count, boolean force) {
        // Counts below 2 are raised to 0 or kept, and nothing caps large counts; the library
        // clamps the count to 2..25.
        labelCount = Math.max(count, 0);
        forceLabels = force;
    }

    /** Turns axis values into label text. */
    public void setValueFormatter(IAxisValueFormatter formatter) {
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
            return valueFormatter.getFormattedValue(value, this);
        }
        return String.format(java.util.Locale.US, "%." + decimals + "f", value);
    }
}
