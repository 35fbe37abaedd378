// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
// The marker: a layout the chart draws next to the value the user touches.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private LineChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** The chart whose bounds keep the marker inside. */
    public void setChartView(LineChart chart) {
        this.chart = chart;
    }

    /** Subclasses fill in the views, then this measures and lays them out. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the marker's top left corner sits relative to the touched point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /** Draws the marker at the point (posX, posY), moved inside the chart's bounds. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float dx = offset.x;
        float dy = offset.y;
        // Without a chart this stub clamps nothing, whereas the library still keeps the marker off
        // the left and top edges and needs the chart only for the right and bottom.
        if (chart != null) {
            if (posX + dx < 0) {
                dx = -posX;
            } else if (posX + getWidth() + dx > chart.getWidth()) {
                dx = chart.getWidth() - posX - getWidth();
            }
            if (posY + dy < 0) {
                dy = -posY;
            } else if (posY + getHeight() + dy > chart.getHeight()) {
                dy = chart.getHeight() - posY - getHeight();
            }
        }
        int save = canvas.save();
        canvas.translate(posX + dx, posY + dy);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
