/*
 * Carries a note's cid and, optionally, a server answer; NoteSyncManager.send posts it after every
 * send with the raw answer, which may be null.
 */
package app.note.event;

/**
 * Posted when a note changed elsewhere, so the pages showing it reload.
 */
public class NoteRefreshEvent {

    private final String noteCid;

    /** What the server answered when the note was sent, or null. */
    private Object result;

    public NoteRefreshEvent(String noteCid) {
        this.noteCid = noteCid;
    }

    public NoteRefreshEvent(String noteCid, Object result) {
        this.noteCid = noteCid;
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public String getNoteCid() {
        return noteCid;
    }
}
