/*
 * Extends the default delegate with a cloudMode flag that the owning list sets. Rows are still
 * made and bound by the inherited code.
 */
package recorder.note.core.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import recorder.note.core.listener.NoteActionListener;

/**
 * The row of a picture item of a note; the list tells it whether it shows cloud files.
 */
public class PictureNoteItemDelegate extends DefaultNoteItemDelegate {

    public PictureNoteItemDelegate(Context context, VoiceNoteItem.Type itemType, NoteActionListener listener) {
        super(context, itemType, listener);
    }

    /**
     * Starts false until setCloudMode is called.
     */
    public boolean cloudMode;

    public void setCloudMode(boolean cloudMode) {
        this.cloudMode = cloudMode;
    }
}
