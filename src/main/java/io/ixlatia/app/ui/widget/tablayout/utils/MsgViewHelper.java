/*
 * Turns a MsgView into a tab badge sized by a count. Zero or less gives a small empty dot, 1 to 9
 * gives a fixed circle, 10 to 99 gives a pill that widens to its text, and anything larger shows a
 * capped "99+" label. Sizes are units multiplied by display density, so at density 3 the dot is 15
 * px square and the circle is 54 px.
 */
package io.ixlatia.app.ui.widget.tablayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.ixlatia.app.ui.widget.tablayout.widget.MsgView;

public class MsgViewHelper {

    /**
     * The view's layout params must be RelativeLayout params, or the cast throws. A null view does
     * nothing, and any other view is made visible even for a zero count.
     */
    public static void updateMsgCount(MsgView message, int num) {
        if (null != message) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) message.getLayoutParams();
            DisplayMetrics metrics = message.getResources().getDisplayMetrics();
            message.setVisibility(View.VISIBLE);
            if (num <= 0) {//圆点,设置默认宽高
                // Clearing the stroke keeps the 5-unit dot free of any border.
                message.setStrokeWidth(0);
                message.setText("");
                layoutParams.width = (int) (5 * metrics.density);
                layoutParams.height = (int) (5 * metrics.density);
                message.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = (int) (18 * metrics.density);
                if (0 < num && num < 10) {//圆
                    layoutParams.width = (int) (18 * metrics.density);
                    message.setText(num + "");
                } else if (9 < num && num < 100) {//拉伸
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Wrap-content width gets 6 units of padding on each side of the text.
                    message.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
                    message.setText(num + "");
                } else {//限制封顶99+
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    message.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
                    message.setText("99+");
                }
                message.setLayoutParams(layoutParams);
            }
        }
    }
}
