/*
 * Sends each swipe-to-refresh through a RefreshListener, which can veto it, and tracks an
 * IDLE/REFRESHING status. The status is set only by an accepted pull and by finishRefresh.
 * setRefreshListener also hooks every direct RecyclerView child at the moment it is called, so the
 * list must already be attached by then.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame of the note detail list. Its listener may turn a pull down in
 * onRefreshStart; else the layout shows it is refreshing until finishRefresh. While load-more is
 * on, the listener is asked for more when the list is scrolled to its end.
 */
public class NoteDetailRefreshLayout extends SwipeRefreshLayout {

    public enum RefreshStatus {
        IDLE, REFRESHING
    }

    /** Told when the user pulls to refresh. */
    public interface RefreshListener {
        /** Returns true to turn the pull down. */
        boolean onRefreshStart(NoteDetailRefreshLayout layout);

        void onRefresh(NoteDetailRefreshLayout layout);

        void onLoadMore();
    }

    /**
     * Plain setRefreshing calls leave this alone. Only the swipe callback sets REFRESHING, and
     * only finishRefresh sets IDLE again.
     */
    private RefreshStatus status = RefreshStatus.IDLE;
    /**
     * True by default, so load-more works before setLoadMoreEnabled is ever called.
     */
    private boolean loadMoreEnabled = true;

    public NoteDetailRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(final RefreshListener listener) {
        setOnRefreshListener(() -> {
            // On a veto the spinner that the swipe already showed is hidden, status stays IDLE,
            // and onRefresh is not called for that pull.
            if (listener.onRefreshStart(this)) {
                setRefreshing(false);
                return;
            }
            status = RefreshStatus.REFRESHING;
            listener.onRefresh(this);
        });
        // Scans direct children only, once per call. Each call adds another scroll listener to
        // each RecyclerView child, and the earlier ones stay registered.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView list, int dx, int dy) {
                        // dy > 0 is a scroll toward later items, and canScrollVertically(1) is
                        // false at the list's end. Every such scroll event at the end calls
                        // onLoadMore again, so one fling can make several calls.
                        if (dy > 0 && loadMoreEnabled && !list.canScrollVertically(1)) {
                            listener.onLoadMore();
                        }
                    }
                });
            }
        }
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return status;
    }

    /**
     * Ends the refresh whether it came from a pull or from setRefreshing(true).
     */
    public void finishRefresh() {
        status = RefreshStatus.IDLE;
        setRefreshing(false);
    }

    /** Whether the list may load more when it reaches its end. */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }
}
