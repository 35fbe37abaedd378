// Stand-in for the Tiny image compression library, here in package com.zxy.a (not served by any registry): only the members this app calls.
package com.zxy.a;

import android.app.Application;
import android.content.Context;

import java.io.File;

/** Entry point: {@code a_2.a().a(file).a().a(options).a(callback)} compresses an image to a JPEG file. */
public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private Context context;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /** Remembers the application, whose cache dir receives the compressed files. */
    public void a(Application application) {
        context = application.getApplicationContext();
    }

    Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Tiny is not initialised: call a_2.a().a(application) first");
        }
        return context;
    }

    /** The image file to compress. */
    public CompressEngine a(File source) {
        return new CompressEngine(source);
    }

    /** Options of a compression to a file: the largest width and height of the result. */
    public static class b_2 {
        /** Largest width in pixels (0: the source's). */
        public int b;
        /** Largest height in pixels (0: the source's). */
        public int c;
    }
}
