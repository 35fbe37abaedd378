/*
 * Connects the image preview library to Glide. Memory clearing and stop events are passed to
 * Glide. displayImage wraps the caller's target in PreviewBitmapTarget and picks a load path from
 * the URL's prefix.
 */
package io.ixlatia.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import io.ixlatia.app.image.ImageLoader;

import java.io.File;

public final class PreviewImageLoader implements IZoomMediaLoader {
   @Override
   public void clearMemory(Context context) {
      Glide.get(context).clearMemory();
   }

   @Override
   public void onStop(Fragment context) {
      Glide.with(context).onStop();
   }

   @Override
   public void displayImage(Fragment context, final String url, MySimpleTarget<Bitmap> simpleTarget) {
      PreviewBitmapTarget bitmapTarget = new PreviewBitmapTarget(simpleTarget);
      Log.i("test", "url:" + url);

      // substring throws for URLs shorter than five characters. Only "http:", "https" or "/"
      // prefixes load anything; other URLs never reach simpleTarget.
      String prefix = url.substring(0, 5);
      if(prefix.equals("http:") || prefix.equals("https")) {
          // Network URLs go through ImageLoader.load before being decoded as bitmaps. Any URL
          // whose first five characters are "https" matches here.
          ImageLoader.load(Glide.with(context).load(url).asBitmap()).into(bitmapTarget);
      } else {
          prefix = url.substring(0, 1);
          if(prefix.equals("/")) {
              // Absolute paths are loaded as local files directly, without the ImageLoader.load
              // step.
              Glide.with(context).load(new File(url)).asBitmap().into(bitmapTarget);
          }
      }

   }
}
