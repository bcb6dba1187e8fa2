/*
 * Stand-in for the list of the drag-sort-listview library (package com.mobeta.android.dslv), which
 * is not on the build's class path. A ListView that keeps whether dragging is on and the listener
 * told where a dragged row was dropped; drop(from, to) tells it as a finished drag would.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Told that the row at from was dropped at to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    public boolean dragEnabled;
    public DropListener dropListener;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /** Ends a drag of the row at from on the row at to. */
    public void drop(int from, int to) {
        // Only this call delivers a drop: the stub follows no touches, unlike the library, where a
        // finger drag on a row ends in the drop.
        if (dragEnabled && dropListener != null) {
            dropListener.drop(from, to);
        }
    }
}
