// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.xiniu.librefresh.header.MaterialHeader;
import com.xiniu.librefresh.layout.api.DefaultRefreshFooterCreator;
import com.xiniu.librefresh.layout.api.DefaultRefreshHeaderCreator;
import com.xiniu.librefresh.layout.api.RefreshFooter;
import com.xiniu.librefresh.layout.api.RefreshHeader;
import com.xiniu.librefresh.layout.api.RefreshLayout;
import com.xiniu.librefresh.layout.footer.ClassicsFooter;
import com.xiniu.librefresh.layout.listener.OnLoadMoreListener;
import com.xiniu.librefresh.layout.listener.OnRefreshListener;

/**
 * A layout around one content view (its first child) that refreshes on a pull-down and loads
 * more at the end of the content.
 *
 * <ul>
 * <li>Pull-down when the content is at its top moves the content down and shows the header above
 * it; released past the header's height, it refreshes: the refresh listener is called and the
 * header stays until {@link #finishRefresh()}. {@link #autoRefresh()} does the same
 * without a gesture.</li>
 * <li>Load-more (when enabled and a listener is set) is triggered when the content is scrolled to
 * its end, or dragged up there: the footer is shown over the bottom of the content and the
 * load-more listener is called, until {@link #finishLoadMore()}.</li>
 * <li>{@link #setNoMoreData(boolean)} sets the no-more-data state: no load-more is triggered while it is set,
 * and the footer says so at the end of the content. A finished refresh clears it.</li>
 * </ul>
 * The header and footer come from the creators set with the static setters (or plain defaults).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private View scrollTarget;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean loadMoreSetByCall = false;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    private final int touchSlop;
    private final int headerHeight;
    private float downY;
    private boolean dragging;
    private float offset;
    private ValueAnimator animator;

    private final RecyclerView.OnScrollListener recyclerScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onContentScrolled(dy);
        }
    };
    private int lastScrollY;
    private final ViewTreeObserver.OnScrollChangedListener treeScroll = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (scrollTarget != null && !(scrollTarget instanceof RecyclerView)) {
                int y = scrollTarget.getScrollY();
                onContentScrolled(y - lastScrollY);
                lastScrollY = y;
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUp();
    }

    private void setUp() {
        if (header != null) {
            return;
        }
        // Only the first child becomes the content in this stub, and any other children stay plain
        // views; the library's layout also takes a header and a footer declared as children in
        // XML.
        content = getChildCount() > 0 ? getChildAt(0) : null;
        Context context = getContext();
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new MaterialHeader(context);
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        View headerView = header.getView();
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        headerView.setTranslationY(-headerHeight);
        View footerView = footer.getView();
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        footerView.setVisibility(GONE);
        scrollTarget = findScrollTarget(content);
        if (scrollTarget instanceof RecyclerView) {
            ((RecyclerView) scrollTarget).addOnScrollListener(recyclerScroll);
        }
    }

    /** The content itself if it scrolls, else the first scrolling view inside it, else the content. */
    private static View findScrollTarget(View view) {
        if (view == null || isScrolling(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollTarget(group.getChildAt(i));
                if (found != null && isScrolling(found)) {
                    return found;
                }
            }
        }
        return view;
    }

    private static boolean isScrolling(View view) {
        return view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof android.support.v4.widget.NestedScrollView || view instanceof android.webkit.WebView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUp();
        getViewTreeObserver().addOnScrollChangedListener(treeScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(treeScroll);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // ---- gestures -----------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In this stub, pulls come only from intercepted touches; the library's layout also acts
        // as a nested-scrolling parent, which this one does not.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && scrollTarget != null && !scrollTarget.canScrollVertically(1)) {
                    tryLoadMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canPullDown() {
        return enableRefresh && !refreshing && !loading && content != null
                && (scrollTarget == null || !scrollTarget.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPullDown();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPullDown()) {
                    dragging = true;
                    downY = ev.getY();
                }
                if (dragging) {
                    // Half of the finger's travel, up to twice the header's height.
                    setOffset(Math.max(0, Math.min((ev.getY() - downY) / 2f, headerHeight * 2f)));
                    header.onPulling(offset / headerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        animateOffset(0);
                    }
                }
                return true;
            default:
                return dragging;
        }
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        header.getView().setTranslationY(value - headerHeight);
    }

    private void animateOffset(float to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void startRefresh() {
        refreshing = true;
        header.onRefreshing();
        animateOffset(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    // ---- load more ----------------------------------------------------------------------------

    private void onContentScrolled(int dy) {
        if (dy > 0 && scrollTarget != null && !scrollTarget.canScrollVertically(1)) {
            if (noMoreData) {
                if (enableLoadMore && !loading) {
                    footer.getView().setVisibility(VISIBLE);
                }
            } else {
                tryLoadMore();
            }
        } else if (dy < 0 && !loading) {
            footer.getView().setVisibility(GONE);
        }
    }

    private void tryLoadMore() {
        if (!enableLoadMore || loadMoreListener == null || loading || refreshing || noMoreData) {
            return;
        }
        loading = true;
        footer.onLoading();
        footer.getView().setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    // ---- RefreshLayout (the members the app calls) -----------------------------------------------

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        loadMoreSetByCall = true;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) {
            footer.onNoMoreData(noMore);
            if (!noMore && !loading) {
                footer.getView().setVisibility(GONE);
            }
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.onRefreshFinished();
            animateOffset(0);
        }
        // A finished (re)load starts the list over, so more data may follow again.
        setNoMoreData(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            footer.onLoadFinished();
            footer.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        setUp();
        if (refreshing || loading || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean isNoMoreData() {
        return noMoreData;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByCall) {
            enableLoadMore = listener != null;
        }
        return this;
    }
}
