/*
 * Stand-in for the refresh listener of the SmartRefreshLayout 1.x library, which is not on the
 * build's class path.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
