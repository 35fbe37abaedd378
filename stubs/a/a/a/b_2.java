// Stand-in for the Toasty library, here in package a.a.a (not served by any registry): only the members this app calls.
package a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Coloured toasts: a rounded box in the type's colour with the message, shown with android.widget.Toast. */
public final class b_2 {

    private static int textColor = Color.WHITE;
    private static int errorColor = Color.parseColor("#D50000");
    private static int infoColor = Color.parseColor("#3F51B5");
    private static int successColor = Color.parseColor("#388E3C");
    private static int textSize = 16;

    private b_2() {
    }

    /** A success toast (short). */
    public static Toast a(Context context, CharSequence message) {
        return make(context, message, successColor);
    }

    /** An error toast (short). */
    public static Toast b(Context context, CharSequence message) {
        return make(context, message, errorColor);
    }

    private static Toast make(Context context, CharSequence message, int color) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        TextView view = new TextView(app);
        view.setText(message);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setGravity(Gravity.CENTER);
        int h = (int) (24 * density);
        int v = (int) (12 * density);
        view.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        view.setBackground(background);
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /** The style settings; {@link #b()} makes them the ones new toasts use. */
    public static final class a_2 {
        private int textColor = b_2.textColor;
        private int errorColor = b_2.errorColor;
        private int infoColor = b_2.infoColor;
        private int successColor = b_2.successColor;
        private int textSize = b_2.textSize;

        private a_2() {
        }

        /** A settings object starting from the current style. */
        public static a_2 a() {
            return new a_2();
        }

        /** Text colour. */
        public a_2 a(int color) {
            textColor = color;
            return this;
        }

        /** Error toast colour. */
        public a_2 b(int color) {
            errorColor = color;
            return this;
        }

        /** Info toast colour. */
        public a_2 c(int color) {
            infoColor = color;
            return this;
        }

        /** Success toast colour. */
        public a_2 d(int color) {
            successColor = color;
            return this;
        }

        /** Text size in sp. */
        public a_2 e(int sizeSp) {
            textSize = sizeSp;
            return this;
        }

        /** Applies these settings. */
        public void b() {
            b_2.textColor = textColor;
            b_2.errorColor = errorColor;
            b_2.infoColor = infoColor;
            b_2.successColor = successColor;
            b_2.textSize = textSize;
        }
    }
}
