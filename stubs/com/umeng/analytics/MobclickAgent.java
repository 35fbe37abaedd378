// Stand-in for the Umeng SDK (an analytics service; not served by any registry): only the members this app calls. It sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

/** Page analytics: counts resumed pages in memory and reports nothing. */
public final class MobclickAgent {

    private static int resumedPages;

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        resumedPages++;
    }

    public static void onPause(Context context) {
        if (resumedPages > 0) {
            resumedPages--;
        }
    }
}
