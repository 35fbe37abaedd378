/*
 * A small builder for an activity's status bar. with wraps the activity, statusBarColor and
 * statusBarDarkFont record a colour and an icon mode, and only init applies them to the window.
 * The setters can overwrite each other's statusBarColor, so the order in which they are called
 * matters. After destroy drops the activity, init returns at once.
 */
package io.ixlatia.app.ui.widget.immersion;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar and picks dark or light status bar icons.
 */
public final class ImmersionBar {

    private Activity activity;
    private int statusBarColor;
    private boolean darkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        // The resource is resolved at once, so the activity must still be set.
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /**
     * Dark icons need API 23; below it the bar is dimmed to alpha so that light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        if (darkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Replaces any colour set before with black at the given alpha; e.g. alpha 0.2 gives
            // 51 shifted into the top byte, black at about 20 percent. A later statusBarColor call
            // replaces it again.
            statusBarColor = Math.round(255 * alpha) << 24;
        }
        return this;
    }

    public void init() {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, so that flag is cleared and the
        // window is told to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The flag is ORed in, so the decor's other system UI flags are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void destroy() {
        activity = null;
    }
}
