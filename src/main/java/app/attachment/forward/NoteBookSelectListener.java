/*
 * Callback that hands one selected NoteBook, as targetFolder, to its implementer.
 */
package app.attachment.forward;

import com.elnoren.mobile.note.NoteBook;

public interface NoteBookSelectListener {
    void onNoteBookSelected(NoteBook targetFolder);
}
