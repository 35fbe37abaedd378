// Stand-in for the Tiny image compression library (not served by any registry): only the members this app calls.
package com.zxy.tiny;

import android.app.Application;
import android.content.Context;

import com.zxy.tiny.core.CompressEngine;

import java.io.File;

/** Entry point: {@code Tiny.getInstance().source(file).asFile().withOptions(options).compress(callback)} compresses an image to a JPEG file. */
public final class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    private Context context;

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** Remembers the application, whose cache dir receives the compressed files. */
    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Tiny is not initialised: call Tiny.getInstance().init(application) first");
        }
        return context;
    }

    /** The image file to compress. */
    public CompressEngine source(File source) {
        return new CompressEngine(source);
    }

    /** Options of a compression to a file: the largest width and height of the result. */
    public static class FileCompressOptions {
        /** Largest width in pixels (0: the source's). */
        public int width;
        /** Largest height in pixels (0: the source's). */
        public int height;
    }
}
