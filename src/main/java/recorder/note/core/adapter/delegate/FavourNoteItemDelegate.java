/*
 * Inherits everything from DefaultNoteItemDelegate, so favour rows are made, bound and tapped
 * exactly like default rows of their itemType.
 */
package recorder.note.core.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import recorder.note.core.listener.NoteActionListener;

/**
 * The row of a favour item of a note.
 */
public class FavourNoteItemDelegate extends DefaultNoteItemDelegate {

    public FavourNoteItemDelegate(Context context, VoiceNoteItem.Type itemType, NoteActionListener listener) {
        super(context, itemType, listener);
    }
}
