// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The setters carry the one-letter names the callers use; each says what it sets.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    final List<Entry> entries;
    final String label;
    float xMin = Float.MAX_VALUE;
    float xMax = -Float.MAX_VALUE;
    float yMin = Float.MAX_VALUE;
    float yMax = -Float.MAX_VALUE;

    boolean drawIcons = true;
    boolean drawValues = true;
    boolean drawCircles = true;
    boolean drawCircleHole = true;
    boolean drawFilled = false;
    boolean drawHorizontalHighlight = true;
    boolean drawVerticalHighlight = true;
    boolean highlightEnabled = true;
    int color = Color.rgb(140, 234, 255);
    int circleColor = Color.rgb(140, 234, 255);
    int fillColor = Color.rgb(140, 234, 255);
    /**
     * setFillColor leaves this drawable in place, while the library clears it so that the colour
     * is used.
     */
    Drawable fillDrawable;
    /**
     * Kept in dp, while the library converts the value text size to pixels.
     */
    float valueTextSize = 17f;
    /**
     * Stored as set, while the library clamps the line width to 0.2..10 dp and stores pixels.
     */
    float lineWidth = 2.5f;
    /**
     * Stored as set, while the library converts the radius to pixels and ignores radii below 1.
     */
    float circleRadius = 8f;
    float formSize = Float.NaN;
    float formLineWidth = Float.NaN;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
        for (Entry e : this.entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    /** Writes each y value above its point. */
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    /** A dot on every point. */
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    /** A white hole inside each dot. */
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    /** Fills the area under the line. */
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlight = enabled; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { drawVerticalHighlight = enabled; }
    /** Touching the chart highlights the nearest value. */
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    /** The line colour. */
    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { circleColor = color; }
    /** Used when no fill drawable is set. */
    public void setFillColor(int color) { fillColor = color; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    /** In dp. */
    public void setValueTextSize(float size) { valueTextSize = size; }
    /** Legend form, in dp. */
    public void setFormSize(float size) { formSize = size; }
    /** Legend form, in dp. */
    public void setFormLineWidth(float width) { formLineWidth = width; }
    /** In dp. */
    public void setCircleRadius(float radius) { circleRadius = radius; }
    /** In dp. */
    public void setLineWidth(float width) { lineWidth = width; }

    // Read by the chart.
    public List<Entry> getEntries() { return entries; }
    public boolean isDrawValues() { return drawValues; }
    public boolean isDrawCircles() { return drawCircles; }
    public boolean isDrawCircleHole() { return drawCircleHole; }
    public boolean isDrawFilled() { return drawFilled; }
    public boolean isDrawHorizontalHighlight() { return drawHorizontalHighlight; }
    public boolean isDrawVerticalHighlight() { return drawVerticalHighlight; }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public int getColor() { return color; }
    public int getCircleColor() { return circleColor; }
    public int getFillColor() { return fillColor; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public float getValueTextSize() { return valueTextSize; }
    public float getLineWidth() { return lineWidth; }
    public float getCircleRadius() { return circleRadius; }
}
