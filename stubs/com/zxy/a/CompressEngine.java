// Stand-in for the Tiny image compression library, here in package com.zxy.a (not served by any registry): only the members this app calls.
package com.zxy.a;

import java.io.File;

/** The source of a compression; a() chooses a file as the result. */
public final class CompressEngine {

    private final File source;

    CompressEngine(File source) {
        this.source = source;
    }

    /** Compress to a file. */
    public FileCompressEngine a() {
        return new FileCompressEngine(source);
    }
}
