/*
 * Receives the from and to adapter positions of each drag step from ItemDragCallback.
 */
package recorder.touch;

public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
