// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

/** Loads images for the preview screen (the app gives one, backed by Glide). */
public interface IZoomMediaLoader {

    /** Loads the image at path for the fragment and reports to the target. */
    void displayImage(Fragment context, String path, MySimpleTarget<Bitmap> target);

    /** The fragment stopped: loads for it may stop. */
    void onStop(Fragment context);

    /** Frees cached images. */
    void clearMemory(Context context);
}
