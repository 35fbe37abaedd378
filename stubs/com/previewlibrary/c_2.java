// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary;

/** Holds the image loader the preview screen uses. */
public final class c_2 {

    private static final c_2 INSTANCE = new c_2();

    private com.previewlibrary.b.a_2 loader;

    private c_2() {
    }

    public static c_2 a() {
        return INSTANCE;
    }

    /** Sets the image loader. */
    public void a(com.previewlibrary.b.a_2 loader) {
        this.loader = loader;
    }

    public com.previewlibrary.b.a_2 getLoader() {
        if (loader == null) {
            throw new IllegalStateException("No image loader: call c_2.a().a(loader) first");
        }
        return loader;
    }
}
