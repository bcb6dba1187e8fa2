/*
 * Collects the callbacks that note item rows raise. Eight must be implemented, while the rest have
 * bodies that ignore the call, so a screen overrides only those it needs.
 */
package recorder.note.core.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

/**
 * Told what the user does with the rows of a note's item list. The editing actions have empty
 * defaults, for screens that only show or choose items.
 */
public interface NoteActionListener {

    void onItemClick(VoiceNoteItem item, int position);

    void onViewAction(View view, int position);

    void onVisibilityChanged(int position, boolean visible);

    void onTypeAction(VoiceNoteItem.Type fromType, int fromPosition, int toType);

    void onCheckChanged(int position, boolean isHide);

    /** The row at fromPos got the focus of its edit box. */
    default void onPositionChanged(int fromPos) {
    }

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /** Marks or unmarks the item at position (the chosen rows of a choosing list). */
    void togglePlaying(int position);

    int getLimit();

    /**
     * Overloads the abstract onItemClick with a position-only form; DefaultNoteItemDelegate calls
     * the two-argument form instead.
     */
    default void onItemClick(int position) {
    }

    default void onEditItemClick(View view, int position) {
    }

    default void onRemoveItem(int position) {
    }

    default void onItemKeyDown(VoiceNoteItem.Type type, int keyCode, int position) {
    }

    /** The position of the row whose edit box should have the focus; -1 for none. */
    default int getFocusPosition() {
        return -1;
    }
}
