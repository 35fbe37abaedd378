// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.g;

import com.xiniu.librefresh.layout.a.j;

/** Refresh listener. */
public interface c_2 {
    void a_(j refreshLayout);
}
