/*
 * Only a holder for the nested OnRefreshListener interface, which PullToRefreshGridView stores.
 */
package com.fanzhou.widget;

/**
 * The pull-to-refresh widgets' common callback.
 */
public class PullToRefreshBase {

    /** Told when the user pulls the view down to refresh it. */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
