// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
// Called here as android.a.a.a_2: ImageViewBindingAdapter.
package android.a.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class a_2 {
    private a_2() {
    }

    /** setImageDrawable. */
    public static void a(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
