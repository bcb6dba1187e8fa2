package app.note.detail;

/**
 * What the note detail screen hands on to its host.
 */
public class NoteDetailDelegate {
}
