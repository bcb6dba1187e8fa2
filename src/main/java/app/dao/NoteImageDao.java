/*
 * Maps NoteImage objects to rows of the note_image table through one shared instance over the
 * NoteDbHelper singleton. Each lookup reads one column, url, code or localPath. Every write goes
 * through insertOrUpdate, which stores those three columns together with the whole object as Gson
 * JSON.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteImage;
import com.google.gson.Gson;

import app.note.db.NoteDbHelper;

/**
 * The images of notes saved on this device, by code, in the note store's image table: an image's
 * uploaded url and local file, so an image already uploaded is not sent again.
 */
public class NoteImageDao {

    private static NoteImageDao instance;
    private final NoteDbHelper db;

    private NoteImageDao(Context context) {
        db = NoteDbHelper.getInstance(context);
    }

    /**
     * Synchronized, so two first callers cannot build two instances; any context passed after the
     * first call is ignored.
     */
    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context);
        }
        return instance;
    }

    public NoteImage findByUrl(String url) {
        return db.read("note_image", "url", url, NoteImage.class);
    }

    public NoteImage getByCode(String code) {
        return db.read("note_image", "code", code, NoteImage.class);
    }

    public NoteImage findByLocalPath(String localPath) {
        return db.read("note_image", "localPath", localPath, NoteImage.class);
    }

    public void insert(NoteImage image) {
        insertOrUpdate(image);
    }

    public void update(NoteImage image) {
        insertOrUpdate(image);
    }

    /** Saves the image under its code, replacing what stood there. */
    public void insertOrUpdate(NoteImage image) {
        ContentValues values = new ContentValues();
        values.put("code", image.getCode());
        values.put("url", image.getImgUrl());
        values.put("localPath", image.getLocalPath());
        values.put("json", new Gson().toJson(image));
        // CONFLICT_REPLACE deletes a row that clashes on a table constraint before inserting,
        // which makes insert and update behave the same.
        db.getWritableDatabase().insertWithOnConflict("note_image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByCode(String code) {
        db.getWritableDatabase().delete("note_image", "code = ?", new String[]{code});
    }
}
