// Stand-in for the NineGridImageView library (not served by any registry): only the members this app calls.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/** Adapter of a {@link NineGridImageView}: shows one datum in an image view and hears image clicks. */
public abstract class NineGridImageViewAdapter<T> {

    /** Shows the datum in the image view. */
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    /** Called when the image at index is clicked; list is all of the grid's data. */
    protected void onItemImageClick(Context context, int index, List<T> list) {
    }
}
