/*
 * Only a holder for the nested listener interface, whose callback receives the view being
 * refreshed.
 */
package com.fanzhou.widget;

/**
 * A view whose header can be pulled down to refresh.
 */
public class PullToRefreshView {

    /** Told when the header has been pulled to refresh. */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }
}
