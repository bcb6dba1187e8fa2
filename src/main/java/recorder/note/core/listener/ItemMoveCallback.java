/*
 * Extends ItemMoveListener with one more callback, onItemClear, which receives a row position.
 */
package recorder.note.core.listener;

import recorder.touch.ItemMoveListener;

/**
 * An adapter whose rows can be dragged to another place; the drag callback tells it of each move.
 */
public interface ItemMoveCallback extends ItemMoveListener {

    void onItemClear(int pos);
}
