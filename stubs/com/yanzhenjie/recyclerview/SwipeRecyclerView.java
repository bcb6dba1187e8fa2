/*
 * Stand-in for the list view of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path. A RecyclerView that reports item clicks and long clicks
 * with the item's adapter position (only when an item listener is given; else the rows keep the
 * adapter's own listeners) and asks for more when scrolled down to its end. It keeps the
 * header and footer views, the swipe-menu creator and the menu listener it is given, but shows
 * no swipe menus.
 */
package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SwipeRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** The view at the end of the list that shows the load-more state. */
    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);

        void onWaitToLoadMore(LoadMoreListener loadMoreListener);

        void onLoadError(int errorCode, String errorMessage);
    }

    public final List<View> headerViews = new ArrayList<>();
    public final List<View> footerViews = new ArrayList<>();
    public SwipeMenuCreator swipeMenuCreator;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public OnItemMenuClickListener itemMenuClickListener;
    public LoadMoreListener loadMoreListener;
    public LoadMoreView loadMoreView;
    public boolean autoLoadMore = true;
    public boolean loading;
    public boolean hasMore = true;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Only a given item listener takes the row's taps; else the adapter's own listeners stay.
                if (itemClickListener != null) {
                    view.setOnClickListener(v -> itemClickListener.onItemClick(v, getChildAdapterPosition(v)));
                }
                if (itemLongClickListener != null) {
                    view.setOnLongClickListener(v -> {
                        itemLongClickListener.onItemLongClick(v, getChildAdapterPosition(v));
                        return true;
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        swipeMenuCreator = creator;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        itemMenuClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Ends a load: whether it brought nothing and whether more can follow. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(dataEmpty, hasMore);
        }
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        if (loadMoreView != null) {
            loadMoreView.onLoadError(errorCode, errorMessage);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && autoLoadMore && hasMore && !loading && loadMoreListener != null && !canScrollVertically(1)) {
            loading = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            loadMoreListener.onLoadMore();
        }
    }
}
