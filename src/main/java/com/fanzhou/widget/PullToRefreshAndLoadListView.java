/*
 * Installs its own scroll listener on the parent list and keeps the caller's listener aside, so
 * every scroll event is passed on and then checked for reaching the end. loadNextPage sets loading
 * and shows the footer. The owner must call onLoadComplete to clear loading, or no further page is
 * asked for. A failed load stops automatic paging until the user touches the list to scroll again,
 * and paging starts only after enableLoadMore.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * A pull-to-refresh list that asks for the next page when scrolled to its end, while it has more
 * data; a footer row shows that a page is loading.
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView {
    private final TextView footer;
    private LoadNextPageListener loadNextPageListener;
    private OnScrollListener scrollListener;
    private boolean loadMoreEnabled;
    private boolean hasMoreData = true;
    private boolean loading;
    /**
     * Set by a failed load so that resting at the end does not retry at once; cleared by the next
     * touch scroll.
     */
    private boolean loadFailed;

    public interface LoadNextPageListener {
        void loadNextPage();
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText("Loading…");
        // Calls super so the wrapping listener is the one the list uses; the override below only
        // stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    loadFailed = false;
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The end is reached when the visible rows reach the last one. For example, first
                // 15 plus 6 visible is 21, which meets 21 items. An empty list, with a total of 0,
                // never asks.
                if (!loadFailed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
        // Adds the footer as a row that cannot be selected and has no data object.
        addFooterView(footer, null, false);
    }

    public void setLoadNextPageListener(LoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    /** Asks the listener for the next page unless one is loading or there is no more data. */
    public void loadNextPage() {
        // isRefreshing keeps paging out while a pull refresh is running.
        if (loadMoreEnabled && hasMoreData && !loading && !isRefreshing() && loadNextPageListener != null) {
            loading = true;
            setFooterVisible(true);
            loadNextPageListener.loadNextPage();
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setFooterVisible(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Ends a page load; the footer stays only while more data is to come. */
    public void onLoadComplete(boolean success, String message) {
        loading = false;
        loadFailed = !success;
        // For example, success with no more data hides the footer, and any failure hides it as
        // well.
        setFooterVisible(success && hasMoreData);
    }
}
