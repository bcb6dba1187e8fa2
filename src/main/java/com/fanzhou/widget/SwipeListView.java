/*
 * Stores a swipe mode, a load-more flag and a pull flag for the list's owner to set. getSwipeMode
 * returns whatever was last set, SWIPE_MODE_DEFAULT included, and resetHeaderPosition scrolls to
 * the first row.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows may be swiped open to show their actions, when swiping is on. Here the row's
 * actions show in the row itself, so opened rows are only closed.
 */
public class SwipeListView extends ListView {
    /** The mode the list's layout sets. */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_ENABLED = 1;
    /**
     * Swiping starts off until the owner sets another mode.
     */
    private int swipeMode = SWIPE_MODE_NONE;
    private boolean loadMoreEnabled;
    /** Whether pulling the list down refreshes it. */
    private boolean pullEnabled = true;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public int getSwipeMode() {
        return swipeMode;
    }

    public void closeOpenedItems() {
    }

    /** Puts the header back at the top. */
    public void resetHeaderPosition() {
        setSelection(0);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }
}
