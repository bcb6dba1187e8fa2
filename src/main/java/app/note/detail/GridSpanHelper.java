/*
 * Lets an adapter that wraps another decide grid spans. The inner adapter is attached to the
 * RecyclerView first. Then, only when the layout manager is a GridLayoutManager, its current span
 * lookup is captured and replaced by one that hands every position to the callback along with the
 * captured lookup. Because the capture comes after attaching, it picks up any lookup the inner
 * adapter set while being attached.
 */
package app.note.detail;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Lets a wrapping adapter decide the span of its own rows in a grid and leave the others to the
 * lookup that was set before.
 */
public final class GridSpanHelper {

    /** Gives the span of the row at position, given the grid and the lookup set before. */
    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }

    private GridSpanHelper() {
    }

    /** Attaches inner to recyclerView and, in a grid, sizes each row's span through callback. */
    public static void applySpanLookup(RecyclerView.Adapter innerAdapter, RecyclerView recyclerView, final SpanSizeCallback callback) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Read before it is replaced, so the callback can still reach the lookup the grid used
            // before.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridManager, oldLookup, position);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }
}
