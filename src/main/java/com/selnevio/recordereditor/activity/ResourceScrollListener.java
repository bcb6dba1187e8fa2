package com.selnevio.recordereditor.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import shared.core.editor.adapter.ResourceAdapter;

/**
 * Tracks scrolling state and asks for the next page when the list comes to rest on its last row.
 */
public class ResourceScrollListener implements AbsListView.OnScrollListener {

    public  final ResourceSearchCallback callback;

    public final ListView listView;
    public final ResourceAdapter adapter;

    public ResourceScrollListener(ResourceSearchCallback callback, final ListView listView, final ResourceAdapter adapter) {
        this.callback = callback;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The position is updated only during a touch scroll or fling.
        if (SubjectResourceActivity.isScrolling(callback.owner)) {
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
            // Loading is triggered only on reaching idle, not while moving, so one stop at the
            // bottom sends one request.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                SubjectResourceActivity.setScrolling(callback.owner, false);
                // 如果当前滚动到了底部
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                    // 再请求
                    if (-1 == callback.owner.pageIndex) {
                        // A failed or empty page has set -1, so paging stays stopped.
                        return;
                    }
                    // Incremented before the request; if it fails without setting -1, that page
                    // number is skipped on the next attempt.
                    callback.owner.pageIndex = callback.owner.pageIndex +1;
                    // 加载更多数据
                    SubjectResourceActivity.loadPage(callback.owner,callback.owner.pageIndex, callback.pageSize, callback.resources, adapter);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                SubjectResourceActivity.setScrolling(callback.owner, true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                SubjectResourceActivity.setScrolling(callback.owner, true);
                break;
        }

    }
}
