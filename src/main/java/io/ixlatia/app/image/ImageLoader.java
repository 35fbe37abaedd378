/*
 * Callers build a Glide bitmap request and pass it through load; the same builder comes back with
 * the shared placeholder, error image and DiskCacheStrategy.ALL applied, ready for further
 * options.
 */
package io.ixlatia.app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.ixlatia.app.R;

/**
 * The app's common Glide options for remote images.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Applies the placeholder, the error image and the disk cache to the request and returns it.
     */
    public static <T> BitmapRequestBuilder<T, Bitmap> load(BitmapRequestBuilder<T, Bitmap> request) {
        return request.placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_errorholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
