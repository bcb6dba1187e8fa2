/*
 * Lets a view holder react when ItemDragCallback starts and clears a drag on it.
 */
package recorder.touch;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
