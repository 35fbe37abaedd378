// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.api;

import com.xiniu.librefresh.layout.listener.OnLoadMoreListener;
import com.xiniu.librefresh.layout.listener.OnRefreshListener;

/** The refresh layout, as its listeners and header/footer creators receive it. */
public interface RefreshLayout {

    /** Enables or disables load-more. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Enables or disables pull-to-refresh. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Sets or clears the no-more-data state; while set, load-more is not triggered. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    /** Finishes a refresh (and clears the no-more-data state, as a reload starts over). */
    RefreshLayout finishRefresh();

    /** Finishes a load-more. */
    RefreshLayout finishLoadMore();

    /** Starts a refresh as if pulled: shows the header and calls the refresh listener. */
    boolean autoRefresh();

    /** @return true while the no-more-data state is set */
    boolean isNoMoreData();

    /** Sets the refresh listener. */
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Sets the load-more listener (this also enables load-more unless setEnableLoadMore was called). */
    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);
}
