// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    private TextViewBindingAdapter() {
    }

    /** Sets the text unless it is already the same, so unchanged rows keep their state. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        // Ignores spans; the library resets Spanned text whose spans changed.
        if (text != null && TextUtils.equals(text, old)) {
            return;
        }
        view.setText(text);
    }
}
