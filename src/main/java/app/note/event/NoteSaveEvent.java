/*
 * An immutable message whose only content is the sync flag given at construction.
 */
package app.note.event;

/** Posted when the note editor saved a note; sync tells whether it goes to the server too. */
public class NoteSaveEvent {
    private final boolean sync;

    public NoteSaveEvent(boolean sync) {
        this.sync = sync;
    }

    public boolean isSync() {
        return sync;
    }
}
