// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

/** Loads images for the preview screen (the app gives one, backed by Glide). */
public interface a_2 {

    /** Loads the image at path for the fragment and reports to the target. */
    void a(Fragment context, String path, b_2<Bitmap> target);

    /** The fragment stopped: loads for it may stop. */
    void a(Fragment context);

    /** Frees cached images. */
    void a(Context context);
}
