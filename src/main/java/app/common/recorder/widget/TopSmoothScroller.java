/*
 * Makes a RecyclerView smooth scroll end with the target row aligned to the top of the list.
 */
package app.common.recorder.widget;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Scrolls a list smoothly until its target row stands at the top.
 */
public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        // SNAP_TO_START puts the row's top at the list's top instead of stopping at the nearest
        // edge.
        return SNAP_TO_START;
    }
}
