// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): only the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An {@link Indicator} laying its tab views out in a horizontal row: with an exact width the tabs
 * share it equally, otherwise each tab takes its natural size (a plain view's natural size is its
 * background's), so a row of page dots wraps its dots. The selected tab view is
 * marked selected (View.setSelected), so a selector background shows which page is current; a
 * click on a tab selects it.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter adapter;
    private OnItemSelectedListener listener;
    private int current;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, i < old.length ? old[i] : null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(tab);
        }
        if (current >= count) {
            current = Math.max(0, count - 1);
        }
        markSelected();
    }

    private void select(int position) {
        int previous = current;
        setCurrentItem(position);
        if (listener != null) {
            listener.onItemSelected(getChildAt(position), position, previous);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        current = item;
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == current);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int used = 0;
        int tallest = 0;
        for (int i = 0; i < count; i++) {
            View tab = getChildAt(i);
            int childWidthSpec = exactWidth && count > 0
                    ? MeasureSpec.makeMeasureSpec(width / count, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            tab.measure(childWidthSpec, childHeightSpec);
            used += tab.getMeasuredWidth();
            tallest = Math.max(tallest, tab.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(used, widthMeasureSpec), resolveSize(tallest, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            used += getChildAt(i).getMeasuredWidth();
        }
        int left = Math.max(0, (r - l - used) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            int top = (b - t - tab.getMeasuredHeight()) / 2;
            tab.layout(left, top, left + tab.getMeasuredWidth(), top + tab.getMeasuredHeight());
            left += tab.getMeasuredWidth();
        }
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
