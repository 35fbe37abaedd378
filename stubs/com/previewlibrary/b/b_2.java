// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary.b;

import android.graphics.drawable.Drawable;

/** Receives the outcome of an image load for the preview. */
public abstract class b_2<T> {

    /** The image is ready. */
    public abstract void a(T resource);

    /** The load failed; errorDrawable may be null. */
    public abstract void a(Drawable errorDrawable);

    /** The load started. */
    public abstract void a();
}
