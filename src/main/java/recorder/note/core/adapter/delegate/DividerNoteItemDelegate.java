/*
 * Adds nothing to DefaultNoteItemDelegate: divider rows use its layout, binding and tap handling
 * unchanged, for whatever itemType the constructor receives.
 */
package recorder.note.core.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import recorder.note.core.listener.NoteActionListener;

/**
 * The row of a divider item of a note.
 */
public class DividerNoteItemDelegate extends DefaultNoteItemDelegate {

    public DividerNoteItemDelegate(Context context, VoiceNoteItem.Type itemType, NoteActionListener listener) {
        super(context, itemType, listener);
    }
}
