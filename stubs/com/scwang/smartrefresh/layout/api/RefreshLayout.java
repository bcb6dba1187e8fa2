/*
 * Stand-in for the refresh layout interface of the SmartRefreshLayout 1.x library, which is not on
 * the build's class path.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);
}
