/*
 * Stores note drafts in the "draft" table of the shared NoteDbHelper database. Each row holds the
 * cid, a copy of isSync, and the whole note as Gson JSON. The isSync column lets getLocalNotes
 * filter in SQL, while queryDrafts parses every row and filters in memory. save writes both the
 * column and the JSON, so updateSyncStatus keeps them equal by reading, changing and saving again.
 */
package app.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The note drafts kept on this device, by cid, in the note store's draft table, with whether each
 * is in step with the server (isSync 1).
 */
public class NoteDao {

    private static NoteDao instance;
    private final NoteDbHelper db;
    private final Gson gson = new Gson();

    private NoteDao(Context context) {
        // Shares the NoteDbHelper singleton, so drafts live in the same notes.db as the saved
        // notes.
        db = NoteDbHelper.getInstance(context);
    }

    /**
     * Only the first caller's context is used to build the instance.
     */
    public static synchronized NoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDao(context);
        }
        return instance;
    }

    public boolean exist(String cid) {
        // Reads and parses the whole draft just to test presence; a null cid gives false.
        return getNote(cid) != null;
    }

    public Note getNote(String cid) {
        return db.read("draft", "cid", cid, Note.class);
    }

    /** Saves the draft under its cid, replacing what stood there; false when it could not be written. */
    public boolean save(Note note) {
        ContentValues values = new ContentValues();
        values.put("cid", note.getCid());
        values.put("isSync", note.getIsSync());
        values.put("json", gson.toJson(note));
        // cid is the table's primary key, so CONFLICT_REPLACE swaps out an existing row; the
        // insert returns -1 when the write fails.
        return db.getWritableDatabase().insertWithOnConflict("draft", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public void delete(String cid) {
        db.getWritableDatabase().delete("draft", "cid = ?", new String[]{cid});
    }

    public void removeNote(Note note) {
        delete(note.getCid());
    }

    /** The drafts not yet in step with the server. */
    public List<Note> getLocalNotes() {
        List<Note> notes = new ArrayList<>();
        // Selects unsynced drafts with SQL on the isSync column, without parsing rows that are
        // already synced.
        try (Cursor cursor = db.getReadableDatabase().query("draft", new String[]{"json"}, "isSync != 1", null, null, null, null)) {
            while (cursor.moveToNext()) {
                notes.add(gson.fromJson(cursor.getString(0), Note.class));
            }
        }
        return notes;
    }

    public void updateSyncStatus(int isSync, String cid) {
        // A cid with no draft is left alone. Otherwise the new status lands in both the column and
        // the JSON.
        Note note = getNote(cid);
        if (note != null) {
            note.setIsSync(isSync);
            save(note);
        }
    }

    /** The drafts of the category that belong to the notebook cid. */
    public List<Note> queryDrafts(int category, String notebookCid) {
        List<Note> drafts = new ArrayList<>();
        try (Cursor cursor = db.getReadableDatabase().query("draft", new String[]{"json"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Note note = gson.fromJson(cursor.getString(0), Note.class);
                // notebookCid must not be null. A draft without a notebook never matches, nor does
                // one of another category.
                if (note.getCategory() == category && notebookCid.equals(note.getNotebookCid())) {
                    drafts.add(note);
                }
            }
        }
        return drafts;
    }
}
