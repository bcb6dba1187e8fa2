/*
 * Adds nothing to DefaultNoteItemDelegate: document rows keep its layout, name-or-content text and
 * tap handling for the itemType passed in.
 */
package recorder.note.core.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import recorder.note.core.listener.NoteActionListener;

/**
 * The row of a document item of a note.
 */
public class DocumentNoteItemDelegate extends DefaultNoteItemDelegate {

    public DocumentNoteItemDelegate(Context context, VoiceNoteItem.Type itemType, NoteActionListener listener) {
        super(context, itemType, listener);
    }
}
