package app.note.event;

/**
 * Posted when a note changed elsewhere, so the pages showing it reload.
 */
public class NoteRefreshEvent {

    private final String noteCid;

    public NoteRefreshEvent(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteCid() {
        return noteCid;
    }
}
