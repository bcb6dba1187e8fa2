/*
 * An immutable event that carries the deleted note, handed as it is to whoever receives it.
 */
package app.mobile.main.note.event;

import com.elnoren.mobile.note.Note;

/**
 * Posted when a note was deleted, so the pages that show it close or drop it.
 */
public class NoteDeletedEvent {

    private final Note note;

    public NoteDeletedEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
