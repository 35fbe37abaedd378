/*
 * Adapts a Glide bitmap target to the preview library's MySimpleTarget. Each load callback is
 * forwarded, and the Glide-only arguments (animation and exception) are dropped.
 */
package io.ixlatia.app.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.previewlibrary.loader.MySimpleTarget;

public final class PreviewBitmapTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
   final MySimpleTarget simpleTarget;

   /**
    * Package-private, so only code in this package can wrap a target.
    */
   PreviewBitmapTarget(MySimpleTarget simpleTarget) {
       this.simpleTarget = simpleTarget;
   }

   @Override
   public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
      this.simpleTarget.onResourceReady(resource);
   }

   @Override
   public void onLoadFailed(Exception e, Drawable errorDrawable) {
       simpleTarget.onLoadFailed(errorDrawable);
   }

   @Override
   public void onLoadStarted(Drawable placeholderDrawable) {
       simpleTarget.onLoadStarted();
   }
}
