/*
 * Sets the left and right offset of each RecyclerView item from its adapter position and the
 * adapter's item count. Top and bottom are never touched.
 */
package app.core.client.study.home.mainpage.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces a horizontal row: start before the first item, space between items, end after the last.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int start;
    private final int space;
    private final int end;

    public SpaceDecoration(int start, int space, int end) {
        this.start = start;
        this.space = space;
        this.end = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Example: start 16, space 8 and end 16 over three items give left offsets 16, 8, 8 and
        // right offsets 0, 0, 16. A single item gets start on the left and end on the right.
        outRect.left = position == 0 ? start : space;
        outRect.right = position == count - 1 ? end : 0;
    }
}
