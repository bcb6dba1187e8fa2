/*
 * Stacks a RecyclerView in a vertical LinearLayout inside the SwipeRefreshLayout. The pull gesture
 * goes to a RefreshListener, and a downward scroll that reaches lastPosition asks a
 * PagingableListener for the next page. loadNextPage is the single gate for paging and reads state
 * the caller sets: loadingMore, cleared only by completeLoadMore, and hasMore, rewritten by each
 * onLoadFinished, which also shows or hides the empty view. A caller must end every page load with
 * completeLoadMore and onLoadFinished, or paging stays blocked.
 */
package com.selnevio.core.views.pullToRefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import core.widget.refresh.footer.base.LoadMoreFooter2;
import core.widget.refresh.listener.RefreshListener;

/**
 * A list that refreshes when pulled down and asks for its next page when scrolled to its last
 * item, as long as the last page was full. An empty view stands in for the list while it has no
 * items.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    /** Told when the list reaches its end and wants its next page. */
    public interface PagingableListener {
        void onLoadNextPage();
    }

    /**
     * Holds, top to bottom, the optional empty view, the list and the optional footer; the list
     * has weight 1 and height 0, so it takes whatever height the other two leave.
     */
    private final LinearLayout content;
    private final RecyclerView recyclerView;
    private View emptyView;
    private LoadMoreFooter2 loadMoreFooter;
    private PagingableListener pagingableListener;
    private RefreshListener refreshListener;
    /**
     * Minimum adapter size before paging; the default 0 lets any adapter through. With 20 and a
     * first page of 12 items, 12 < 20 makes loadNextPage return, so a short page ends paging.
     */
    private int loadMoreCount;
    /**
     * With the default -1 the position check in onScrolled always holds, because
     * findLastVisibleItemPosition returns -1 or more, so every downward scroll calls loadNextPage.
     */
    private int lastPosition = -1;
    private boolean loadingMore;
    private boolean hasMore = true;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(context);
        content.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only downward scrolls (dy > 0) under a LinearLayoutManager or one of its subclasses can
        // ask for a page; any other layout manager never pages.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                if (dy > 0 && manager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= lastPosition) {
                    loadNextPage();
                }
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Every guard is checked before loadingMore is set, so a rejected call changes nothing. The
     * footer is shown before the listener runs, so a listener that calls completeLoadMore right
     * away hides it again.
     */
    private void loadNextPage() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (loadingMore || !hasMore || pagingableListener == null || adapter == null || adapter.getItemCount() < loadMoreCount) {
            return;
        }
        loadingMore = true;
        if (loadMoreFooter != null) {
            loadMoreFooter.getView().setVisibility(VISIBLE);
        }
        pagingableListener.onLoadNextPage();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoadMoreCount(int count) {
        loadMoreCount = count;
    }

    public void setLoadMoreFooter(LoadMoreFooter2 footer) {
        loadMoreFooter = footer;
        // Added after the list, so the footer sits below it.
        content.addView(footer.getView());
    }

    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRefreshListListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setPagingableListener(PagingableListener listener) {
        pagingableListener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        view.setVisibility(GONE);
        // Index 0 puts the empty view above the list; it stays hidden until onLoadFinished finds
        // no items.
        content.addView(view, 0);
    }

    public void setLoadmoreString(String text) {
        if (loadMoreFooter != null) {
            loadMoreFooter.setLoadingText(text);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void completeRefresh() {
        setRefreshing(false);
    }

    public void completeLoadMore() {
        // Without this call loadingMore stays true and no later scroll asks for a page.
        loadingMore = false;
        if (loadMoreFooter != null) {
            loadMoreFooter.getView().setVisibility(GONE);
        }
    }

    /** Called when a load ends: hasContent says whether it brought items, hasError whether it failed. */
    public void onLoadFinished(boolean hasContent, boolean hasError) {
        // A load with no items and a failed load both end paging. The empty view follows only the
        // adapter count, so a failed load over 10 kept items leaves it hidden.
        hasMore = hasContent && !hasError;
        if (emptyView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    /** The position at which reaching the end of the list asks for the next page. */
    public void setLastPosition(int position) {
        lastPosition = position;
    }
}
