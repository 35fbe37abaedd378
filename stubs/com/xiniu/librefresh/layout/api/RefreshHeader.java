// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.api;

import android.view.View;

/** A refresh header: the view shown above the content while pulling and refreshing. */
public interface RefreshHeader {

    View getView();

    /** Pull progress: 0 when hidden, 1 when pulled far enough to refresh. */
    void onPulling(float percent);

    void onRefreshing();

    void onRefreshFinished();
}
