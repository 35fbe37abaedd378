// Stand-in for the Tiny image compression library, here in package com.zxy.a (not served by any registry): only the members this app calls.
package com.zxy.a.b;

/** Hears the end of a compression to a file. */
public interface g {
    /** outfile is the compressed file's path on success, null on failure (then t says why). */
    void a(boolean isSuccess, String outfile, Throwable t);
}
