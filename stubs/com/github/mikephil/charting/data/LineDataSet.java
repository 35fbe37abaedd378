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
    Drawable fillDrawable;
    float valueTextSize = 17f;
    float lineWidth = 2.5f;
    float circleRadius = 8f;
    float formSize = Float.NaN;
    float formLineWidth = Float.NaN;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
        for (Entry e : this.entries) {
            xMin = Math.min(xMin, e.i());
            xMax = Math.max(xMax, e.i());
            yMin = Math.min(yMin, e.b());
            yMax = Math.max(yMax, e.b());
        }
    }

    /** setDrawIcons. */
    public void a(boolean enabled) { drawIcons = enabled; }
    /** setDrawValues: write each y value above its point. */
    public void b(boolean enabled) { drawValues = enabled; }
    /** setDrawCircles: a dot on every point. */
    public void c(boolean enabled) { drawCircles = enabled; }
    /** setDrawCircleHole: a white hole inside each dot. */
    public void d(boolean enabled) { drawCircleHole = enabled; }
    /** setDrawFilled: fill the area under the line. */
    public void e(boolean enabled) { drawFilled = enabled; }
    /** setDrawHorizontalHighlightIndicator. */
    public void f(boolean enabled) { drawHorizontalHighlight = enabled; }
    /** setDrawVerticalHighlightIndicator. */
    public void g(boolean enabled) { drawVerticalHighlight = enabled; }
    /** setHighlightEnabled: touching the chart highlights the nearest value. */
    public void h(boolean enabled) { highlightEnabled = enabled; }

    /** setColor: the line colour. */
    public void a(int color) { this.color = color; }
    /** setCircleColor. */
    public void c(int color) { circleColor = color; }
    /** setFillColor: used when no fill drawable is set. */
    public void g(int color) { fillColor = color; }
    /** setFillDrawable. */
    public void a(Drawable drawable) { fillDrawable = drawable; }

    /** setValueTextSize, in dp. */
    public void a(float size) { valueTextSize = size; }
    /** setFormSize (legend form), in dp. */
    public void b(float size) { formSize = size; }
    /** setFormLineWidth (legend form), in dp. */
    public void c(float width) { formLineWidth = width; }
    /** setCircleRadius, in dp. */
    public void e(float radius) { circleRadius = radius; }
    /** setLineWidth, in dp. */
    public void f(float width) { lineWidth = width; }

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
