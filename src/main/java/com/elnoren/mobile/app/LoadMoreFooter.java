/*
 * A TextView that the list library drives through its LoadMoreView callbacks; it shows a loading,
 * finished or error text and tracks a loading flag. It keeps the listener the library hands it, so
 * a tap after an error can start the next load itself. The show, hide and show* methods let
 * callers drive the same states directly.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * The row at the end of a list that shows whether more is loading, all is loaded or loading
 * failed; after a failure a tap asks for more again.
 */
public class LoadMoreFooter extends TextView implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {
    private boolean loading;
    private SwipeRecyclerView.LoadMoreListener loadMoreListener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels: at density 2.0 this is 24, and the cast drops any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Registering the listener also makes the view clickable, so until a state callback
        // changes that, a tap can already ask for more.
        setOnClickListener(this);
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onLoading() {
        loading = true;
        setText(R.string.load_more_loading);
        setClickable(false);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        // With more pages left the loading text stays; dataEmpty is not used.
        setText(hasMore ? R.string.load_more_loading : R.string.load_more_no_more);
        setClickable(false);
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        loading = false;
        setText(R.string.load_more_error);
        setClickable(true);
    }

    @Override
    public void onClick(View v) {
        if (loadMoreListener != null) {
            // Switching to loading first makes the view unclickable, so a second tap cannot start
            // another load.
            onLoading();
            loadMoreListener.onLoadMore();
        }
    }

    public void showLoading() {
        onLoading();
    }

    public void showError() {
        onLoadError(0, null);
    }

    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    /** Whether the next page is loading. */
    public boolean isLoading() {
        return loading;
    }
}
