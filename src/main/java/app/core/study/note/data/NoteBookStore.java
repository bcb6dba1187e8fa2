/*
 * Lazily made singleton over the note database that stores each notebook as a row of its cid plus
 * the whole book as Gson JSON. save writes a row, getNoteBook reads one by cid, and getNotebooks
 * decodes every row.
 */
package app.core.study.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteBook;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Synchronized so two threads cannot make two stores; the context is used only by the first
     * call.
     */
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
        // CONFLICT_REPLACE deletes a row that clashes with the new one and then inserts, instead
        // of failing.
        db.getWritableDatabase().insertWithOnConflict("notebook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every notebook saved on this device. */
    public List<NoteBook> getNotebooks() {
        List<NoteBook> books = new ArrayList<>();
        Gson gson = new Gson();
        // No order is asked for, so the list comes in whatever order SQLite returns;
        // try-with-resources closes the cursor even if decoding throws.
        try (Cursor cursor = db.getReadableDatabase().query("notebook", new String[]{"json"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                books.add(gson.fromJson(cursor.getString(0), NoteBook.class));
            }
        }
        return books;
    }
}
