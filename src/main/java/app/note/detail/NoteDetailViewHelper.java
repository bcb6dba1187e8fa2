package app.note.detail;

/**
 * The views of the note detail screen that change with the note's kind.
 */
public class NoteDetailViewHelper {
}
