package io.ixlatia.app.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Forwards each load outcome to the wrapped preview target: the bitmap on success, the error
 * drawable on failure, and a no-argument call for the placeholder.
 */
public final class PreviewBitmapTarget extends com.bumptech.glide.g.b.g<Bitmap> {
   final com.previewlibrary.b.b_2 simpleTarget;

   PreviewBitmapTarget(com.previewlibrary.b.b_2 simpleTarget) {
       this.simpleTarget = simpleTarget;
   }

   @Override
   public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> glideAnimation) {
      this.simpleTarget.a(resource);
   }

   @Override
   public void a(Exception e, Drawable errorDrawable) {
       simpleTarget.a(errorDrawable);
   }

   @Override
   public void c(Drawable placeholderDrawable) {
       simpleTarget.a();
   }
}
