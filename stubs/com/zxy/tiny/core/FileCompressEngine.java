// Stand-in for the Tiny image compression library (not served by any registry): only the members this app calls.
package com.zxy.tiny.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses an image file: decodes it scaled down to fit the options' width and height (keeping
 * its aspect ratio), writes it as a JPEG (quality 76) into the cache dir, and calls the callback
 * on the main thread with the result's path.
 */
public final class FileCompressEngine {

    /**
     * The quality is fixed in this stub; in the library it comes from the compress options, where
     * 76 is the default.
     */
    private static final int QUALITY = 76;

    private final File source;
    private Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

    FileCompressEngine(File source) {
        this.source = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    /** Compresses on a background thread; the callback runs on the main thread. */
    public void compress(final FileCallback callback) {
        final File outDir = new File(Tiny.getInstance().getContext().getCacheDir(), "tiny");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                Throwable error = null;
                try {
                    path = compress(outDir);
                } catch (Throwable t) {
                    error = t;
                }
                final String result = path;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(result != null, result, failure);
                        }
                    }
                });
            }
        }, "tiny-compress").start();
    }

    private String compress(File outDir) throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("No image file: " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        int maxWidth = options.width > 0 ? options.width : bounds.outWidth;
        int maxHeight = options.height > 0 ? options.height : bounds.outHeight;
        float scale = Math.min(1f, Math.min(maxWidth / (float) bounds.outWidth, maxHeight / (float) bounds.outHeight));

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / (decode.inSampleSize * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (decode.inSampleSize * 2) >= bounds.outHeight * scale) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), decode);
        if (bitmap == null) {
            throw new IOException("Cannot decode: " + source);
        }
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw new IOException("Cannot create " + outDir);
        }
        File out = new File(outDir, System.currentTimeMillis() + "_" + Math.abs(source.getName().hashCode()) + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("JPEG compression failed for " + source);
            }
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
