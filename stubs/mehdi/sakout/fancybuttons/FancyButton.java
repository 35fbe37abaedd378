// Stand-in for the FancyButtons library (not served by any registry): only the members this app calls.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button: centred text (android:text from the layout) on a rounded, bordered background. The
 * layout's own android:background and android:textColor win over the defaults here.
 */
public class FancyButton extends TextView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub's styling is fixed in code and ignores fb_ attributes such as fb_text,
     * fb_defaultColor and fb_radius, unlike the library's FancyButton, a LinearLayout that reads
     * them from the layout.
     */
    public FancyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        float density = context.getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.rgb(0x5b, 0xc0, 0xde));
            background.setCornerRadius(4 * density);
            background.setStroke((int) density, Color.rgb(0x46, 0xb8, 0xda));
            setBackground(background);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int padding = (int) (10 * density);
            setPadding(padding, padding, padding, padding);
        }
    }
}
