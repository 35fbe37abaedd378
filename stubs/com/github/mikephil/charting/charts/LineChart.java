// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * A line chart: draws each data set as a line (with its fill, dots and values as configured), the
 * x axis at the top or bottom and value axes on the left and right, with labels and grid lines.
 * Touching it highlights the nearest value and shows the marker there; dragging moves the
 * highlight. It has no zoom.
 */
public class LineChart extends View {
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The description and legend are only held for the app to configure: onDraw never draws them
     * or reserves room for them, whereas the library draws both when enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private LineData data;
    private MarkerView marker;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    private float phaseX = 1f;
    private Entry highlighted;
    private Highlight highlight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    private final int touchSlop;
    private float downX, downY;
    private boolean moved;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Extends View, not the library's chart base classes, so their other setters, offsets and
     * listeners do not exist here.
     */
    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    /** This chart has no zoom; the app switches scaling off anyway. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    /** This chart has no zoom; the app switches pinch zoom off anyway. */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlight = null;
        invalidate();
    }

    /** The line grows from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void computeRanges() {
        xMin = xAxis.hasCustomMin() ? xAxis.getAxisMinimum() : data.getXMin();
        xMax = xAxis.hasCustomMax() ? xAxis.getAxisMaximum() : data.getXMax();
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        float space = (data.getYMax() - data.getYMin()) * 0.1f;
        yMin = axisLeft.hasCustomMin() ? axisLeft.getAxisMinimum() : data.getYMin() - space;
        // Both value axes use the left axis's range and its custom minimum and maximum, and the
        // right axis's own settings are ignored; the library gives each axis its own range from
        // the sets that depend on it.
        yMax = axisLeft.hasCustomMax() ? axisLeft.getAxisMaximum() : data.getYMax() + space;
        if (yMax <= yMin) {
            yMin -= 1f;
            yMax += 1f;
        }
    }

    /** The values an axis labels between min and max: evenly spread when forced, else round steps. */
    private static float[] labelValues(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        if (count <= 0) {
            return new float[0];
        }
        if (axis.isForceLabels() || count == 1) {
            float[] values = new float[count];
            float step = count == 1 ? 0f : (max - min) / (count - 1);
            for (int i = 0; i < count; i++) {
                values[i] = min + step * i;
            }
            return values;
        }
        // Steps round up to 1, 2, 5 or 10 times a power of ten, so a raw step of 0.3 becomes 0.5;
        // the library rounds only steps whose leading digit is above 5, and rounds those up to 10.
        double step = niceStep((max - min) / (count - 1));
        double first = Math.ceil(min / step) * step;
        int n = 0;
        for (double v = first; v <= max + step * 1e-6; v += step) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = (float) (first + step * i);
        }
        return values;
    }

    private static double niceStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double nice = normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10;
        return nice * magnitude;
    }

    private static int decimalsFor(float[] values, float min, float max) {
        float step = values.length > 1 ? values[1] - values[0] : max - min;
        if (step <= 0) {
            return 0;
        }
        return Math.max(0, (int) Math.ceil(-Math.log10(step)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();

        float[] yValues = labelValues(axisLeft, yMin, yMax);
        int yDecimals = decimalsFor(yValues, yMin, yMax);
        float[] xValues = labelValues(xAxis, xMin, xMax);
        int xDecimals = decimalsFor(xValues, xMin, xMax);

        // Room for the labels around the drawing area.
        float pad = dp(5f);
        float left = pad, right = pad, top = pad, bottom = pad;
        if (axisLeft.isEnabled()) {
            left += widestLabel(axisLeft, yValues, yDecimals) + pad;
        }
        if (axisRight.isEnabled()) {
            right += widestLabel(axisRight, yValues, yDecimals) + pad;
        }
        if (xAxis.isEnabled()) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            Paint.FontMetrics fm = paint.getFontMetrics();
            float labelHeight = fm.descent - fm.ascent + pad;
            // Any position but BOTTOM puts the labels above the chart, outside it; the library
            // also offers labels inside the chart and on both sides.
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelHeight;
            } else {
                top += labelHeight;
            }
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        drawGrid(canvas, xValues, yValues);

        int save = canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, (LineDataSet) set);
        }
        canvas.restoreToCount(save);
        for (ILineDataSet set : data.getDataSets()) {
            drawValues(canvas, (LineDataSet) set, yDecimals);
        }

        drawAxes(canvas, xValues, xDecimals, yValues, yDecimals);
        drawHighlight(canvas);
    }

    private float widestLabel(YAxis axis, float[] values, int decimals) {
        paint.setTextSize(dp(axis.getTextSize()));
        float widest = 0f;
        for (float v : values) {
            widest = Math.max(widest, paint.measureText(axis.getFormattedLabel(v, decimals)));
        }
        return widest;
    }

    private void drawGrid(Canvas canvas, float[] xValues, float[] yValues) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLines()) {
            paint.setColor(xAxis.getGridColor());
            for (float v : xValues) {
                float x = px(v);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        YAxis[] axes = {axisLeft, axisRight};
        for (YAxis axis : axes) {
            if (axis.isEnabled() && axis.isDrawGridLines()) {
                paint.setColor(axis.getGridColor());
                for (float v : yValues) {
                    float y = py(v);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
            }
        }
    }

    private int visibleLast(List<Entry> entries) {
        return (int) Math.floor(phaseX * (entries.size() - 1) + 1e-4f);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        int last = visibleLast(entries);
        Path line = new Path();
        for (int i = 0; i <= last; i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                line.moveTo(px(e.getX()), py(e.getY()));
            } else {
                line.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        if (set.isDrawFilled() && last > 0) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(last).getX()), content.bottom);
            fill.lineTo(px(entries.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, paint);

        if (set.isDrawCircles()) {
            paint.setStyle(Paint.Style.FILL);
            float radius = dp(set.getCircleRadius());
            for (int i = 0; i <= last; i++) {
                Entry e = entries.get(i);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY()), radius, paint);
                if (set.isDrawCircleHole()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px(e.getX()), py(e.getY()), radius / 2f, paint);
                }
            }
        }
    }

    private void drawValues(Canvas canvas, LineDataSet set, int decimals) {
        List<Entry> entries = set.getEntries();
        if (!set.isDrawValues() || entries.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Values are always black and printed with the left axis's decimals; the library uses each
        // set's value text colour and value formatter.
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        float lift = (set.isDrawCircles() ? dp(set.getCircleRadius()) : 0f) + dp(3f);
        int last = visibleLast(entries);
        for (int i = 0; i <= last; i++) {
            Entry e = entries.get(i);
            String text = String.format(Locale.US, "%." + decimals + "f", e.getY());
            canvas.drawText(text, px(e.getX()), py(e.getY()) - lift, paint);
        }
    }

    private void drawAxes(Canvas canvas, float[] xValues, int xDecimals, float[] yValues, int yDecimals) {
        float pad = dp(5f);
        boolean bottomAxis = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLine()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1f));
                paint.setColor(xAxis.getAxisLineColor());
                float y = bottomAxis ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = bottomAxis ? content.bottom + pad - fm.ascent : content.top - pad - fm.descent;
            for (int i = 0; i < xValues.length; i++) {
                String label = xAxis.getFormattedLabel(xValues[i], xDecimals);
                float x = px(xValues[i]);
                if (xAxis.isAvoidFirstLastClipping() && (i == 0 || i == xValues.length - 1)) {
                    float half = paint.measureText(label) / 2f;
                    x = Math.max(x, half);
                    x = Math.min(x, getWidth() - half);
                }
                canvas.drawText(label, x, baseline, paint);
            }
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, content.left - pad, yValues, yDecimals);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, content.right + pad, yValues, yDecimals);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float textX,
                           float[] values, int decimals) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawAxisLine()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(align);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (float v : values) {
            canvas.drawText(axis.getFormattedLabel(v, decimals), textX, py(v) - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null) {
            return;
        }
        float x = px(highlighted.getX());
        float y = py(highlighted.getY());
        LineDataSet set = setOf(highlighted);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(HIGHLIGHT_COLOR);
        if (set != null && set.isDrawVerticalHighlight()) {
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (set != null && set.isDrawHorizontalHighlight()) {
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (marker != null) {
            marker.refreshContent(highlighted, highlight);
            marker.draw(canvas, x, y);
        }
    }

    private LineDataSet setOf(Entry e) {
        for (ILineDataSet set : data.getDataSets()) {
            if (((LineDataSet) set).getEntries().contains(e)) {
                return (LineDataSet) set;
            }
        }
        return null;
    }

    /** The visible entry nearest to a touch x, among the data sets that allow highlighting. */
    private Entry nearest(float touchX) {
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            List<Entry> entries = set.getEntries();
            if (!set.isHighlightEnabled() || entries.isEmpty()) {
                continue;
            }
            int last = visibleLast(entries);
            for (int i = 0; i <= last; i++) {
                float distance = Math.abs(px(entries.get(i).getX()) - touchX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = entries.get(i);
                }
            }
        }
        return best;
    }

    private void highlight(Entry e) {
        highlighted = e;
        highlight = e == null ? null : new Highlight(e.getX(), e.getY());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0 || content.width() <= 0) {
            return false;
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (dragEnabled && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && dragEnabled) {
                    highlight(nearest(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A tap highlights the nearest value; tapping the highlighted one clears it.
                    Entry e = nearest(event.getX());
                    highlight(e == highlighted ? null : e);
                    performClick();
                }
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
