// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.a;

import com.xiniu.librefresh.layout.g.a_2;
import com.xiniu.librefresh.layout.g.c_2;

/** The refresh layout, as its listeners and header/footer creators receive it. */
public interface j {

    /** Enables or disables load-more. */
    j a(boolean enabled);

    /** Enables or disables pull-to-refresh. */
    j b(boolean enabled);

    /** Sets or clears the no-more-data state; while set, load-more is not triggered. */
    j d(boolean noMoreData);

    /** Finishes a refresh (and clears the no-more-data state, as a reload starts over). */
    j g();

    /** Finishes a load-more. */
    j h();

    /** Starts a refresh as if pulled: shows the header and calls the refresh listener. */
    boolean i();

    /** @return true while the no-more-data state is set */
    boolean l();

    /** Sets the refresh listener. */
    j a(c_2 listener);

    /** Sets the load-more listener (this also enables load-more unless a(boolean) was called). */
    j a(a_2 listener);
}
