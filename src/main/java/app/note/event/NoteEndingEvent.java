/*
 * An immutable message carrying a note and a finished flag, both fixed at construction; the note
 * is held as given, not copied.
 */
package app.note.event;

import com.elnoren.mobile.note.Note;

/**
 * Posted when a note was saved or changed, so the lists that show it refresh; finished tells
 * whether its editing ended.
 */
public class NoteEndingEvent {

    private final Note note;
    private final boolean finished;

    public NoteEndingEvent(Note note, boolean finished) {
        this.note = note;
        this.finished = finished;
    }

    public Note getNote() {
        return note;
    }

    public boolean isFinished() {
        return finished;
    }
}
