/*
 * Holds two ids that are set once in the constructor; either may be null, and receivers decide how
 * to match it.
 */
package app.group.event;

/** Posted when a note or lesson plan changed; groupId and noteId name it, null for any. */
public class NoteChangedEvent {
    private final String groupId;
    private final String noteId;

    public NoteChangedEvent(String groupId, String noteId) {
        this.groupId = groupId;
        this.noteId = noteId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getNoteId() {
        return noteId;
    }
}
