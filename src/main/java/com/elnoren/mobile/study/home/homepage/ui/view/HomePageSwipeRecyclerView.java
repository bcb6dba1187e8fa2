/*
 * A SwipeRecyclerView with shorter names for adding a header or footer and for ending a page load
 * or reporting a failed one.
 */
package com.elnoren.mobile.study.home.homepage.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * The home page's list, with its header and load-more footer.
 */
public class HomePageSwipeRecyclerView extends SwipeRecyclerView {

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeader(View header) {
        addHeaderView(header);
    }

    public void addFooter(View footer) {
        addFooterView(footer);
    }

    /** Ends a page load: whether it brought nothing and whether more pages can follow. */
    public void finishLoadMore(boolean dataEmpty, boolean hasMore) {
        // Hands both flags straight to loadMoreFinish in the same order.
        loadMoreFinish(dataEmpty, hasMore);
    }

    public void loadMoreError() {
        // Reports a failed page load with error code 0 and no message.
        loadMoreError(0, null);
    }
}
