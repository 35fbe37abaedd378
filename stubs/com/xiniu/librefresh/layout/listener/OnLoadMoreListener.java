// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.listener;

import com.xiniu.librefresh.layout.api.RefreshLayout;

/** Load-more listener. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
