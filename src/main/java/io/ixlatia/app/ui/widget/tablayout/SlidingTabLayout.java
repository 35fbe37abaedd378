/*
 * Keeps a row of tabs, held in a LinearLayout, in step with a ViewPager. setViewPager registers
 * this view for the pager's page and adapter changes, and notifyDataSetChanged rebuilds every tab
 * from the adapter, so swapping the adapter also rebuilds the tabs. The scroll callbacks store the
 * page and offset that onDraw uses to place the underline, while only onPageSelected recolours the
 * titles. Each tab is a RelativeLayout whose child 0 is the title and child 1 the dot, and titleAt
 * and dotAt depend on that order.
 */
package io.ixlatia.app.ui.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.ixlatia.app.R;
import io.ixlatia.app.ui.widget.tablayout.listener.TabListener;
import io.ixlatia.app.ui.widget.tablayout.utils.MsgViewHelper;
import io.ixlatia.app.ui.widget.tablayout.widget.MsgView;

/**
 * A strip of tabs over a ViewPager: one tab per page, titled with the adapter's page titles and
 * sharing the width equally. The current tab's title is coloured and underlined, and the line
 * follows the pager while it scrolls. A tap on another tab turns the pager and calls
 * {@link TabListener#onTabSelect}; a tap on the current tab calls {@link TabListener#onTabReselect}.
 * Each tab can show a red dot beside its title ({@link #showDot}, {@link #hideDot}).
 */
public class SlidingTabLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Holds only the tab layouts, so a child's index is its page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int selectedColor;
    private final int normalColor;

    private ViewPager viewPager;
    private TabListener listener;
    /**
     * The left page of the pair being scrolled, or the selected page when the pager is still.
     */
    private int currentTab;
    /**
     * How far the pager has moved from currentTab toward the next tab, from 0 up to just under 1.
     */
    private float currentOffset;

    /**
     * Kept in a field so that the same object can be removed when the pager is replaced.
     */
    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            notifyDataSetChanged();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        selectedColor = getResources().getColor(R.color.colorAccent);
        normalColor = getResources().getColor(R.color.colorFontSecondary);
        indicatorPaint.setColor(selectedColor);
    }

    /** Builds one tab per page of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter is refused, so the first build always has an adapter to read.
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        // Detaching from the old pager stops its scrolls and adapter swaps from reaching this
        // strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(adapterChangeListener);
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(TabListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        // Before a pager is set, this returns the stored tab, which is 0 for a new view.
        return viewPager != null ? viewPager.getCurrentItem() : currentTab;
    }

    /** Shows the red dot beside the title of the tab at position. */
    public void showDot(int position) {
        MsgView dot = dotAt(position);
        if (dot != null) {
            MsgViewHelper.updateMsgCount(dot, 0);
        }
    }

    public void hideDot(int position) {
        MsgView dot = dotAt(position);
        if (dot != null) {
            dot.setVisibility(View.GONE);
        }
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Reads viewPager directly, so this may run only after setViewPager.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // An adapter changed to null leaves the strip with no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(adapter.getPageTitle(i));
        }
        currentTab = viewPager.getCurrentItem();
        // The offset is reset so that the underline sits under the current tab until the next
        // scroll callback.
        currentOffset = 0;
        updateTabStyles();
        invalidate();
    }

    private void addTab(CharSequence title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        TextView titleView = new TextView(getContext());
        // The dot is placed by this id, so every title needs its own.
        titleView.setId(View.generateViewId());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(titleView, titleParams);

        MsgView dot = new MsgView(getContext());
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        dotParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        dotParams.leftMargin = dp(2);
        // Dots start hidden and stay so until showDot is called.
        dot.setVisibility(View.GONE);
        tab.addView(dot, dotParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, so it stays right after a rebuild; a
                // tab that has already been removed gives -1 and the click is ignored.
                int position = tabsContainer.indexOfChild(v);
                if (position < 0) {
                    return;
                }
                if (viewPager.getCurrentItem() != position) {
                    // setCurrentItem leads to onPageSelected, which recolours the titles.
                    viewPager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        // Width 0 with weight 1 gives each tab an equal share; e.g. four tabs in 400 px get 100 px
        // each.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    private MsgView dotAt(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return null;
        }
        // Child 1 is the dot because addTab adds the title first.
        return (MsgView) ((RelativeLayout) tabsContainer.getChildAt(position)).getChildAt(1);
    }

    private TextView titleAt(int position) {
        return (TextView) ((RelativeLayout) tabsContainer.getChildAt(position)).getChildAt(0);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView title = titleAt(i);
            title.setTextColor(i == currentTab ? selectedColor : normalColor);
            // The tab view is also marked selected, for any state-based background it may have.
            tab(i).setSelected(i == currentTab);
        }
    }

    private View tab(int position) {
        return tabsContainer.getChildAt(position);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; e.g. 2dp at density 2.75 is 5.5, plus 0.5 gives 6.0, cast
        // to 6.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Colours stay as they are here; only the underline moves until a page is selected.
        currentTab = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The underline: as wide as the current title, sliding toward the next one while scrolling. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Guards against a page index beyond the tabs now built.
        if (isInEditMode() || count == 0 || currentTab >= count) {
            return;
        }
        float left = titleLeft(currentTab);
        float right = titleRight(currentTab);
        // The last tab has no next tab, so the line stays under it.
        if (currentOffset > 0f && currentTab < count - 1) {
            // Linear interpolation toward the next title: with the current title at 100 to 180,
            // the next at 300 to 380 and an offset of 0.5, the line spans 200 to 280.
            left += (titleLeft(currentTab + 1) - left) * currentOffset;
            right += (titleRight(currentTab + 1) - right) * currentOffset;
        }
        // The line rests on the inner edge of the bottom padding and is indicatorHeight tall.
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }

    private float titleLeft(int position) {
        // The tab's left edge within the strip plus the title's left edge within the tab gives the
        // title's left edge in the strip.
        return tab(position).getLeft() + titleAt(position).getLeft();
    }

    private float titleRight(int position) {
        return tab(position).getLeft() + titleAt(position).getRight();
    }
}
