package io.ixlatia.app;

import android.content.Context;

import b.c.b.f;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

public final class CustomGlideModule implements a_2 {

    @Override
    public void a(Context context, g_2 options) {

    }

    @Override
    public void a(Context context, h_2 builder) {
        f.b(context, "context");
        f.b(builder, "builder");
        builder.a((com.bumptech.glide.d.b.b.a_2.a_3) new com.bumptech.glide.d.b.b.f(context));
        // Asks Glide to prefer ARGB_8888 decoding at four bytes per pixel, so a 100x100 image
        // takes 40,000 bytes.
        builder.a(com.bumptech.glide.d.a_2.PREFER_ARGB_8888);
    }
}
