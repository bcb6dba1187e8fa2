package app.core.study.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteBook;
import com.google.gson.Gson;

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

    /** Saves the notebook under its cid, replacing what stood there. */
    public void save(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put("cid", book.getCid());
        values.put("json", new Gson().toJson(book));
        db.getWritableDatabase().insertWithOnConflict("notebook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
