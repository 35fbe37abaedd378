package com.jalvilix.ui.bar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar: with(activity).color(res).darkFont(true, alpha).apply().
 * Dark icons need Android 6; below it the bar is darkened by the given alpha instead so light
 * icons stay readable.
 */
public final class StatusBarHelper {

    private Activity activity;
    private int colorRes = android.R.color.transparent;
    private boolean darkFont;
    private float darkenAlpha;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public StatusBarHelper color(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public StatusBarHelper darkFont(boolean darkFont, float darkenAlpha) {
        this.darkFont = darkFont;
        this.darkenAlpha = darkenAlpha;
        return this;
    }

    public void apply() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = activity.getResources().getColor(colorRes);
        View decor = window.getDecorView();
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (darkFont) {
            // Blend black over the colour by darkenAlpha.
            int a = (int) (255 * darkenAlpha);
            color = Color.argb(Math.max(Color.alpha(color), a),
                    Color.red(color) * (255 - a) / 255, Color.green(color) * (255 - a) / 255, Color.blue(color) * (255 - a) / 255);
        }
        window.setStatusBarColor(color);
    }

    /** Drops the activity reference. */
    public void destroy() {
        activity = null;
    }
}
