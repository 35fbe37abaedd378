/*
 * A small TextView badge with centred white 11sp text on a red GradientDrawable, whose corner
 * radius is recomputed whenever the view's size changes. Each badge has its own drawable, so
 * setStrokeWidth changes only that badge.
 */
package io.ixlatia.app.ui.widget.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red badge beside a tab title: a round dot with no text, or a pill with a count (see
 * MsgViewHelper, which sizes it). Its background is a rounded shape with an optional white ring.
 */
public class MsgView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.parseColor("#F43531"));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // Without font padding, the text centres vertically even in a short badge.
        setIncludeFontPadding(false);
    }

    /** Width in pixels of the white ring around the badge; 0 draws none. */
    public void setStrokeWidth(int strokeWidth) {
        background.setStroke(strokeWidth, Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius follows the shorter side; e.g. a 40 by 20 px badge gets 10.
        super.onSizeChanged(w, h, oldw, oldh);
        // Fully rounded ends: a square badge is a circle, a wider one a pill.
        background.setCornerRadius(Math.min(w, h) / 2f);
    }
}
