// Stand-in for the SimpleRatingBar library (not served by any registry): only the members this app calls.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars, filled from the left up to the rating (halves and other fractions are filled in
 * part). Touching or dragging across the stars sets the rating in half-star steps.
 */
public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private static final float STEP = 0.5f;
    private static final int FILL_COLOR = Color.rgb(255, 193, 7);
    private static final int BORDER_COLOR = Color.rgb(255, 160, 0);
    private static final int EMPTY_COLOR = Color.rgb(224, 224, 224);

    private float rating;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyle) {
        // Only View attributes are read; the library also takes its srb_ attributes (stars, step,
        // colours, size) from attrs.
        super(context, attrs, defStyle);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // No change listener is told, unlike the library's setRating.
        this.rating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stars are 20dp with 4dp between them unless the layout gives another height.
        int starSize = (int) dp(20f);
        int gap = (int) dp(4f);
        int wantedHeight = starSize + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wantedHeight, heightMeasureSpec);
        int size = Math.max(1, height - getPaddingTop() - getPaddingBottom());
        int wantedWidth = STARS * size + (STARS - 1) * gap + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), height);
    }

    private float starSize() {
        float gap = dp(4f);
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STARS - 1) * gap) / STARS;
        return Math.max(1f, Math.min(byHeight, byWidth));
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float gap = dp(4f);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, top, size);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(star, paint);
            float filled = Math.max(0f, Math.min(1f, rating - i));
            if (filled > 0f) {
                int save = canvas.save();
                canvas.clipRect(left, top, left + size * filled, top + size);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(star, paint);
                canvas.restoreToCount(save);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(BORDER_COLOR);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float size = starSize();
                float gap = dp(4f);
                float x = event.getX() - getPaddingLeft();
                // Which star the finger is on, and how far across it.
                int index = (int) (x / (size + gap));
                float within = Math.min(1f, Math.max(0f, (x - index * (size + gap)) / size));
                float raw = Math.max(0f, Math.min(STARS, index + within));
                setRating((float) Math.ceil(raw / STEP) * STEP);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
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
