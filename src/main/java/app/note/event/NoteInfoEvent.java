/*
 * An immutable message pairing a NoteInfo with a created flag; both are fixed at construction, and
 * the NoteInfo is held as given, not copied.
 */
package app.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * Posted with a note's new information after it was edited or copied; created tells whether the
 * note is a new one.
 */
public class NoteInfoEvent {

    private final NoteInfo noteInfo;
    private final boolean created;

    public NoteInfoEvent(NoteInfo noteInfo, boolean created) {
        this.noteInfo = noteInfo;
        this.created = created;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean isCreated() {
        return created;
    }
}
