// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.api;

import android.view.View;

/** A load-more footer: the view shown over the bottom of the content while loading more. */
public interface RefreshFooter {

    View getView();

    void onLoading();

    void onLoadFinished();

    void onNoMoreData(boolean noMoreData);
}
