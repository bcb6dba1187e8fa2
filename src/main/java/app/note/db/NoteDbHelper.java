/*
 * SQLiteOpenHelper for notes.db, shared as one instance. It creates the note, notebook, draft and
 * note_image tables, each keyed by a text column with the object stored as Gson JSON. read() is
 * the common lookup that NoteDao also uses for drafts; it parses the first matching row's json
 * column into the requested type. Notes are written with replace-on-conflict, so a save both
 * inserts and updates.
 */
package app.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The local note store (notes.db): notes saved on this device, drafts among them, kept by cid as
 * JSON. Its database also holds the draft, notebook and note image tables.
 */
public class NoteDbHelper extends SQLiteOpenHelper {

    private static NoteDbHelper instance;
    private final Gson gson = new Gson();

    private NoteDbHelper(Context context) {
        // Schema version 1; onCreate builds every table on first open.
        super(context, "notes.db", null, 1);
    }

    public static synchronized NoteDbHelper getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the singleton keeps no activity alive.
            instance = new NoteDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE note (cid TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE notebook (cid TEXT PRIMARY KEY, json TEXT)");
        // The draft table adds isSync as its own column so unsynced drafts can be selected without
        // parsing JSON.
        db.execSQL("CREATE TABLE draft (cid TEXT PRIMARY KEY, isSync INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE note_image (code TEXT PRIMARY KEY, url TEXT, localPath TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The note saved under cid, or null. */
    public Note getNote(String cid) {
        return read("note", "cid", cid, Note.class);
    }

    /** Saves the note under its cid, replacing what stood there; false when it could not be written. */
    public boolean saveNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("cid", note.getCid());
        values.put("json", gson.toJson(note));
        // Returns false only when SQLite reports -1; an existing row with the same cid is
        // replaced.
        return getWritableDatabase().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The saved notes of the user and in the notebook (cid); a null userId or notebookCid takes any, and a note
     * saved without a user (as the editor saves a new one) counts as the user's.
     */
    public List<Note> getNotes(String userId, String notebookCid) {
        List<Note> notes = new ArrayList<>();
        // Every row is read and parsed; the filter runs in memory.
        try (Cursor cursor = getReadableDatabase().query("note", new String[]{"json"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Note note = gson.fromJson(cursor.getString(0), Note.class);
                // For userId "u1": notes with userId "u1", "" or null pass, "u2" does not. A null
                // notebookCid keeps notes of every notebook.
                if ((userId == null || TextUtils.isEmpty(note.getUserId()) || userId.equals(note.getUserId()))
                        && (notebookCid == null || notebookCid.equals(note.getNotebookCid()))) {
                    notes.add(note);
                }
            }
        }
        return notes;
    }

    public void updateNote(Note note) {
        // Same as saveNote, so a note not yet stored is inserted.
        saveNote(note);
    }

    public void delete(Note note) {
        getWritableDatabase().delete("note", "cid = ?", new String[]{note.getCid()});
    }

    /** The first row of table whose column holds value, read from its JSON as type; else null. */
    public <T> T read(String table, String column, String value, Class<T> type) {
        // Android rejects a null bind argument, so a null value returns null before any query is
        // made.
        if (value == null) {
            return null;
        }
        // column is written into the SQL text while value is bound as an argument, so column must
        // be one of the table's own names.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, column + " = ?",
                new String[]{value}, null, null, null)) {
            // Only the first row is used; with cid as primary key there is at most one.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), type) : null;
        }
    }
}
