/*
 * Detects soft keyboard show and hide events, measures screen strips, and opens the soft keyboard.
 * addKeyboardListener registers a layout listener on the activity's decor view. On each layout
 * pass it compares the visible window frame with the root height, subtracting the status bar
 * height and the strip size that getKeyboardInfo derives from getScreenSize and getRealScreenSize.
 * The listener reports only transitions to the caller. The static fields are shared by every
 * activity using this class. removeKeyboardListener detaches whichever listener last stored itself
 * in globalLayoutListener.
 */
package io.ixlatia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutUtils {

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(int height, boolean shown);
    }

    /**
     * Assigned only from inside a running listener, so it holds the listener whose callback ran
     * most recently, not the one registered last.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Rewritten on every layout pass, whether or not a change is reported.
     */
    private static int keyboardHeight;
    private static int statusBarHeight;

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the dimension is absent, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public static void removeKeyboardListener(final Activity activity){
        final View rootView = activity.getWindow().getDecorView();
        if(null != globalLayoutListener) {
            // Below API 16 the removal method has its older name; both branches detach the same
            // listener.
            if (Build.VERSION.SDK_INT < 16) {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            // Clearing the reference makes a second call do nothing until a listener runs again.
            globalLayoutListener = null;
        }
    }

    public static void addKeyboardListener(final Activity activity, final OnKeyboardChangeListener onKeyboardChangeListener)
    {
        final View rootView = activity.getWindow().getDecorView();
        // Read once at registration, so every later layout pass uses the same status bar height.
        final int statusHeight = getStatusBarHeight(activity);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Per-listener state that starts false, so the first report can only be a "shown"
            // event.
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {

                // Until the first layout callback runs, removeKeyboardListener has nothing to
                // detach.
                globalLayoutListener = this;

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                final SoftKeyboardInfo softKeyboardInfo = getKeyboardInfo(activity);
                if(softKeyboardInfo.isVisible()){
                    statusBarHeight = softKeyboardInfo.getSize().y;
                }
                else{
                    statusBarHeight = 0;
                }
                // This counts everything outside the visible frame. For a 1920 root with frame
                // 72..1000, the difference is 928; minus a 72 status bar and no gap, it reports 856.
                int heightDifference = screenHeight - (r.bottom - r.top);
                keyboardHeight = heightDifference - statusHeight - statusBarHeight;
                // Callbacks fire only when the state flips. With statusHeight 72 and no strip, a
                // difference of 856 reports shown once, and the hide report comes only after the
                // difference drops to 72 or below.
                if (keyboardShown) {
                    if(heightDifference <= statusHeight + statusBarHeight){
                        keyboardShown = false;
                        onKeyboardChangeListener.onKeyboardChanged(keyboardHeight, keyboardShown);
                    }
                } else {
                    if(heightDifference > statusHeight + statusBarHeight){
                        keyboardShown = true;
                        onKeyboardChangeListener.onKeyboardChanged(keyboardHeight, keyboardShown);
                    }
                }
            }

        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

    }

    /**
     * Requests focus on the view and toggles the soft keyboard after 200 ms.
     */
    public static void showSoftInput(final Context context, final View view) {
        // Focus is requested first so the delayed toggle applies to this view.
        view.requestFocus();
        // The task runs on the Timer's own thread, which it ends once done. toggleSoftInput flips
        // the current state, so a keyboard that is already visible gets hidden.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The service comes from the view's own context.
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 200);
    }

    /**
     * Holds the result of getKeyboardInfo. size is the missing strip as a Point, and visible tells
     * whether any strip was found.
     */
    public static class SoftKeyboardInfo {
        private Point size;
        private int position;
        private boolean visible;

        public Point getSize() {
            return size;
        }
        public void setPosition(int position) {
            this.position = position;
        }
        public void setSize(Point size) {
            this.size = size;
        }
        public void setVisible(boolean visible){
            this.visible = visible;
        }
        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Compares the app-usable size with the real display size. Width is checked first, so a side
     * strip wins: size becomes (difference, usable height) with position 1. Otherwise a bottom
     * strip is used: real 1080x2340 against usable 1080x2214 gives size (1080, 126) with position
     * 0. Equal sizes give an empty Point and visible false.
     */
    public static SoftKeyboardInfo getKeyboardInfo(Context cxt) {
        Point screen = getScreenSize(cxt);
        Point display = getRealScreenSize(cxt);
        SoftKeyboardInfo softKeyboardInfo = new SoftKeyboardInfo();
        if (screen.x < display.x) {
            softKeyboardInfo.setSize(new Point(display.x - screen.x, screen.y));
            softKeyboardInfo.setPosition(1);
            softKeyboardInfo.setVisible(true);
        } else if (screen.y < display.y) {
            softKeyboardInfo.setSize(new Point(screen.x, display.y - screen.y));
            softKeyboardInfo.setPosition(0);
            softKeyboardInfo.setVisible(true);
        } else {
            softKeyboardInfo.setSize(new Point());
            softKeyboardInfo.setPosition(0);
            softKeyboardInfo.setVisible(false);
        }
        return softKeyboardInfo;
    }

    /**
     * Display.getSize gives the area available to the app, which can be smaller than the physical
     * display.
     */
    public static Point getScreenSize(Context cxt) {
        Display display = ((WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context cxt) {
        Display display = ((WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // API 17 and up reads the physical size directly. API 14 to 16 calls getRawWidth and
        // getRawHeight by reflection. Older versions, or a failed lookup, leave zeros in place.
        // getKeyboardInfo then reports no strip, because the usable size is never below zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return size;
    }
}
