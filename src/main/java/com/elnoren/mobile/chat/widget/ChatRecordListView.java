/*
 * A ListView for chat messages that adds two behaviours. One is a pull-down gesture measured in
 * onTouchEvent that calls the refresh listener once until onRefreshComplete is called. The other
 * is a selection lock that drops setSelection calls while the list is paused or selection is
 * disabled. The caller must call enablePullRefresh and register a listener before the gesture does
 * anything.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The chat's message list. Pulled down at its top, it asks its listener for older messages; while
 * paused or with selection disabled it keeps its position.
 */
public class ChatRecordListView extends ListView {
    private OnRefreshListener refreshListener;
    private boolean pullRefreshEnabled;
    /**
     * Set when a refresh starts and cleared only by onRefreshComplete, so a second pull made
     * before the load finishes is ignored.
     */
    private boolean refreshing;
    private boolean paused;
    private boolean selectionDisabled;
    private float downY;

    public ChatRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void enablePullRefresh() {
        pullRefreshEnabled = true;
    }

    /** The older messages have loaded. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    public void setOnPause(boolean paused) {
        this.paused = paused;
    }

    public void setDisableSelection(boolean disabled) {
        this.selectionDisabled = disabled;
    }

    /** Whether a popup of the list (a message menu) is showing; the list shows none of its own. */
    public boolean isShowingPopup() {
        // Always false in this class.
        return false;
    }

    @Override
    public void setSelection(int position) {
        // A scroll request made while either flag is set is dropped, not queued, so the list keeps
        // its current position.
        if (!selectionDisabled && !paused) {
            super.setSelection(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down position is stored so the release can be measured against it. On a list 600 px
        // high the threshold is 100 px, so down at 50 and up at 180 (a 130 px pull) with row 0
        // showing starts a refresh. The event always goes on to super, so normal scrolling is
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing
                && getFirstVisiblePosition() == 0 && event.getY() - downY > getHeight() / 6f
                && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
