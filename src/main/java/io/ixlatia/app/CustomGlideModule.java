/*
 * Configures Glide when it starts: registerComponents adds no components, while applyOptions keeps
 * the disk cache in the app's internal cache directory and asks decoding to prefer ARGB_8888
 * bitmaps.
 */
package io.ixlatia.app;

import android.content.Context;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public final class CustomGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }
}
