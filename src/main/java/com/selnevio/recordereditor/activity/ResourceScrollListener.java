/*
 * Drives paging of the resource list. Scroll events record in the owning activity whether the user
 * is scrolling and which row is first visible. When scrolling stops with the last row in view, it
 * increments the activity's page index and asks the activity to load that page into the shared
 * list and adapter. A page index of -1 on the activity marks that no more pages will be requested.
 * The pending page and row count stop the same page being requested again while it is still
 * loading.
 */
package com.selnevio.recordereditor.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import shared.core.editor.adapter.ResourceAdapter;

public class ResourceScrollListener implements AbsListView.OnScrollListener {

    public  final ResourceSearchCallback callback;

    public final ListView listView;
    public final ResourceAdapter adapter;

    // Page index and row count at the time of the last page request.
    private int pendingPageIndex = -1;
    private int pendingCount = -1;

    public ResourceScrollListener(ResourceSearchCallback callback, final ListView listView, final ResourceAdapter adapter) {
        this.callback = callback;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (SubjectResourceActivity.isScrolling(callback.owner)) {
            // The position is recorded only while a touch or fling is active; an unchanged
            // position leaves the stored value as it is.
            if (firstVisibleItem > SubjectResourceActivity.getLastScrollPos(callback.owner)) {
                // 最新滚动位置
                SubjectResourceActivity.setLastScrollPos(callback.owner, firstVisibleItem);
            } else if (firstVisibleItem < SubjectResourceActivity.getLastScrollPos(callback.owner)) {
                // 最新滚动位置
                SubjectResourceActivity.setLastScrollPos(callback.owner,firstVisibleItem);
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                SubjectResourceActivity.setScrolling(callback.owner, false);
                // 如果当前滚动到了底部
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                    // 再请求
                    if (-1 == callback.owner.pageIndex) {
                        // The search callbacks set -1 after an empty, failed or final response, so
                        // paging stops here.
                        return;
                    }
                    // Once the requested page appends rows, getCount grows past pendingCount and
                    // the next bottom hit can request the following page.
                    if (callback.owner.pageIndex == pendingPageIndex && listView.getCount() == pendingCount) {
                        // The last requested page has not added rows yet, so it is still loading.
                        return;
                    }
                    // Incremented before the request; the page and row count are kept so that no
                    // further request is sent until that page adds rows.
                    callback.owner.pageIndex = callback.owner.pageIndex +1;
                    pendingPageIndex = callback.owner.pageIndex;
                    pendingCount = listView.getCount();
                    // 加载更多数据
                    SubjectResourceActivity.loadPage(callback.owner,callback.owner.pageIndex, callback.pageSize, callback.resources, adapter);
                }
                break;
            // Touch drags and flings both count as scrolling, so onScroll keeps tracking the
            // position until the list goes idle.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                SubjectResourceActivity.setScrolling(callback.owner, true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                SubjectResourceActivity.setScrolling(callback.owner, true);
                break;
        }

    }
}
