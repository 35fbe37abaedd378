// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

/** Receives the outcome of an image load for the preview. */
public abstract class MySimpleTarget<T> {

    /** The image is ready. */
    public abstract void onResourceReady(T resource);

    /** The load failed; errorDrawable may be null. */
    public abstract void onLoadFailed(Drawable errorDrawable);

    /** The load started. */
    public abstract void onLoadStarted();
}
