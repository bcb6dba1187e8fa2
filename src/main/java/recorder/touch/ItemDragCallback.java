/*
 * Lets the items of a RecyclerView be reordered by dragging, with swipe turned off.
 * getMovementFlags chooses the allowed directions, and onMove passes each swap to the adapter when
 * it implements ItemMoveListener. onSelectedChanged and clearView tell an ItemTouchViewHolder when
 * a drag starts and ends.
 */
package recorder.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, ItemTouchHelper starts a drag only when startDrag is
        // called on it.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid layouts allow all four directions, because neighbours sit beside an item as well as
        // above and below it. Any other layout manager, including a null one, gets only up and
        // down.
        int flags = (layoutManager instanceof GridLayoutManager) ||
                (layoutManager instanceof StaggeredGridLayoutManager) ?
                (ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
                : (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        // Swipe flags are 0, matching isItemViewSwipeEnabled returning false.
        return makeMovementFlags(flags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning false keeps an item from swapping places with an item of another view type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ItemMoveListener itemMoveListener = (ItemMoveListener) recyclerView.getAdapter();
            // Returns true even when the adapter does not implement ItemMoveListener, so the
            // helper treats the move as done while the data stays unchanged.
            itemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // onItemSelected fires for any non-idle state, which means a drag here because swiping is
        // disabled.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
                itemTouchViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
            itemTouchViewHolder.onItemClear();
        }

        super.clearView(recyclerView, viewHolder);
    }
}
