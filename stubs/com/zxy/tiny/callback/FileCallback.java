// Stand-in for the Tiny image compression library (not served by any registry): only the members this app calls.
package com.zxy.tiny.callback;

/** Hears the end of a compression to a file. */
public interface FileCallback {
    /** outfile is the compressed file's path on success, null on failure (then t says why). */
    void callback(boolean isSuccess, String outfile, Throwable t);
}
