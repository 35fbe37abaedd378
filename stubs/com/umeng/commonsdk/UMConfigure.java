// Stand-in for the Umeng SDK (an analytics service; not served by any registry): only the members this app calls. It sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

/** Analytics set-up: only remembers that it was initialised. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialised;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        // This stub ignores all arguments; Umeng's own init starts its SDK with them.
        initialised = true;
    }
}
