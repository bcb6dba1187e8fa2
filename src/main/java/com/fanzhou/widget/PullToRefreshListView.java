/*
 * Keeps a refreshing flag that refresh() sets before calling the listener and onRefreshComplete
 * clears. isRefreshing reports that flag to subclasses such as PullToRefreshAndLoadListView, which
 * hold paging back while it is set.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is refreshed by pulling it down; the owner calls onRefreshComplete when done.
 */
public class PullToRefreshListView extends ListView {
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Starts a refresh, as the pull gesture does. */
    public void refresh() {
        // Set before the listener runs, so a listener that completes at once leaves the flag
        // cleared.
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }
}
