package io.ixlatia.app.ui.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Hides or shows the menu depending on the vertical direction of nested scrolling.
 */
public class FloatBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    public FloatBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A positive dyConsumed hides the menu only while it is shown. A negative one shows it only
        // while it is hidden. Zero does nothing.
        if(dyConsumed > 0) {
            if(child.isShown()) {
                child.hideMenu(false);
            }
        } else if(dyConsumed < 0 && !child.isShown()) {
            child.showMenu(false);
        }

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu child, View directTargetChild, View target, int axes, int type) {
        // Vertical scrolls are always accepted so that
        // onNestedScroll receives them.
        return axes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
