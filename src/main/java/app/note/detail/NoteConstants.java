/*
 * Holds constants used across the note pages; the class cannot be instantiated.
 */
package app.note.detail;

/**
 * Values shared by the note pages.
 */
public final class NoteConstants {

    /** The cid of the working copy that the editor keeps while a new note is written. */
    public static final String TEMP_CID = "temp_note";

    private NoteConstants() {
    }
}
