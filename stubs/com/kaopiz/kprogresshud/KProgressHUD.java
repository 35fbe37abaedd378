// Stand-in for the KProgressHUD library (not served by any registry): only the members this app calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A progress dialog: a spinning ProgressBar on a dark rounded box in the middle of the screen. */
public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The only style, a spinner, is the one the app asks for. */
    public KProgressHUD setStyle(Style style) {
        // The style is stored but never read: show always builds the spinner, and
        // SPIN_INDETERMINATE is the only value of this enum. The library's Style also has
        // determinate styles (pie, annulus and bar), which this stub cannot show.
        this.style = style;
        return this;
    }

    /** setCancellable: whether Back closes the dialog. */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    /** show. */
    public KProgressHUD show() {
        if (dialog == null) {
            float density = context.getResources().getDisplayMetrics().density;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            FrameLayout box = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xb0, 0, 0, 0));
            background.setCornerRadius(10 * density);
            box.setBackground(background);
            int padding = (int) (20 * density);
            box.setPadding(padding, padding, padding, padding);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            box.addView(spinner, new FrameLayout.LayoutParams((int) (48 * density), (int) (48 * density), Gravity.CENTER));
            dialog.setContentView(box);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
            dialog.setCancelable(cancellable);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    /** dismiss. */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
