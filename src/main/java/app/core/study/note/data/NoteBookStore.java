package app.core.study.note.data;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

import app.note.db.NoteDbHelper;

/**
 * The notebooks saved on this device, by cid, in the note store's notebook table.
 */
public class NoteBookStore {

    private static NoteBookStore instance;
    private final NoteDbHelper db;

    private NoteBookStore(Context context) {
        db = NoteDbHelper.getInstance(context);
    }

    public static synchronized NoteBookStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookStore(context);
        }
        return instance;
    }

    /** The notebook saved under cid, or null. */
    public NoteBook getNoteBook(String cid) {
        return db.read("notebook", "cid", cid, NoteBook.class);
    }
}
