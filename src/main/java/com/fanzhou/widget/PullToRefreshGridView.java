/*
 * Puts a GridView that fills the frame inside it and hands the grid out through getRefreshableView
 * for adapters and item handling. Scroll listeners go straight to the grid, while the refresh
 * listener and the enabled flag are kept in fields.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * A grid that can be pulled down to refresh; the grid itself is the refreshable view.
 */
public class PullToRefreshGridView extends FrameLayout {

    private final GridView gridView;
    private boolean pullToRefreshEnabled = true;
    private PullToRefreshBase.OnRefreshListener onRefreshListener;

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's attributes are passed to the grid too, so grid settings such as the column
        // count written on this view in XML take effect on the inner grid.
        gridView = new GridView(context, attrs);
        // A fixed resource id lets other code find the inner grid by R.id.gridview.
        gridView.setId(com.elnoren.mobile.R.id.gridview);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getRefreshableView() {
        return gridView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Ends a refresh; this grid draws no refresh header, so there is nothing to hide. */
    public void onRefreshComplete() {
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        gridView.setOnScrollListener(listener);
    }
}
