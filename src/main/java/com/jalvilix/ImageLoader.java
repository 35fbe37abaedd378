/*
 * A static helper with no instances; each call starts a Glide request bound to the context and
 * shows img_def_user until the file loads.
 */
package com.jalvilix;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a picture of the album (a "file://" address) in an ImageView, cropped to fill it.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void display(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.img_def_user)
                .into(imageView);
    }
}
