// Stand-in for the Tiny image compression library (not served by any registry): only the members this app calls.
package com.zxy.tiny.core;

import java.io.File;

/** The source of a compression; asFile() chooses a file as the result. */
public final class CompressEngine {

    private final File source;

    public CompressEngine(File source) {
        this.source = source;
    }

    /** Compress to a file. */
    public FileCompressEngine asFile() {
        return new FileCompressEngine(source);
    }
}
