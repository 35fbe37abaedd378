// Stand-in for the Toasty library (not served by any registry): only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Coloured toasts: a rounded box in the type's colour with the message, shown with android.widget.Toast. */
public final class Toasty {

    private static int textColor = Color.WHITE;
    private static int errorColor = Color.parseColor("#D50000");
    private static int infoColor = Color.parseColor("#3F51B5");
    private static int successColor = Color.parseColor("#388E3C");
    private static int textSize = 16;

    private Toasty() {
    }

    /** A success toast (short). */
    public static Toast success(Context context, CharSequence message) {
        return make(context, message, successColor);
    }

    /** An error toast (short). */
    public static Toast error(Context context, CharSequence message) {
        return make(context, message, errorColor);
    }

    private static Toast make(Context context, CharSequence message, int color) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        // This stub shows only the message; the library's toasts also show the type's icon beside
        // it.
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

    /** The style settings; {@link #apply()} makes them the ones new toasts use. */
    public static final class Config {
        private int textColor = Toasty.textColor;
        private int errorColor = Toasty.errorColor;
        private int infoColor = Toasty.infoColor;
        private int successColor = Toasty.successColor;
        private int textSize = Toasty.textSize;

        private Config() {
        }

        /** A settings object starting from the current style. */
        public static Config getInstance() {
            return new Config();
        }

        /** Text colour. */
        public Config setTextColor(int color) {
            textColor = color;
            return this;
        }

        /** Error toast colour. */
        public Config setErrorColor(int color) {
            errorColor = color;
            return this;
        }

        /** Info toast colour. */
        public Config setInfoColor(int color) {
            infoColor = color;
            return this;
        }

        /** Success toast colour. */
        public Config setSuccessColor(int color) {
            successColor = color;
            return this;
        }

        /** Text size in sp. */
        public Config setTextSize(int sizeSp) {
            textSize = sizeSp;
            return this;
        }

        /** Applies these settings. */
        public void apply() {
            Toasty.textColor = textColor;
            Toasty.errorColor = errorColor;
            Toasty.infoColor = infoColor;
            Toasty.successColor = successColor;
            Toasty.textSize = textSize;
        }
    }
}
