// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.g;

import com.xiniu.librefresh.layout.a.j;

/** Load-more listener. */
public interface a_2 {
    void a(j refreshLayout);
}
