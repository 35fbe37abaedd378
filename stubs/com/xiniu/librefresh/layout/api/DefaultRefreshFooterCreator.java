// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.api;

import android.content.Context;

/** Builds the footer of each refresh layout (set with SmartRefreshLayout.setDefaultRefreshFooterCreator). */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
