/*
 * Each helper wraps one ImmersionBar made for its activity. color and darkFont pass settings on
 * and return this for chaining, apply hands them to init, and destroy releases the bar when the
 * activity goes away.
 */
package com.jalvilix.ui.bar;

import android.app.Activity;

import io.ixlatia.app.ui.widget.immersion.ImmersionBar;

/**
 * The album screens' name for the app's ImmersionBar: with(activity).color(res).darkFont(true,
 * alpha).apply().
 */
public final class StatusBarHelper {

    private final ImmersionBar bar;

    private StatusBarHelper(Activity activity) {
        bar = ImmersionBar.with(activity);
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public StatusBarHelper color(int colorRes) {
        bar.statusBarColor(colorRes);
        return this;
    }

    public StatusBarHelper darkFont(boolean darkFont, float darkenAlpha) {
        bar.statusBarDarkFont(darkFont, darkenAlpha);
        return this;
    }

    public void apply() {
        bar.init();
    }

    public void destroy() {
        bar.destroy();
    }
}
