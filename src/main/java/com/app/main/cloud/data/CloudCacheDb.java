/*
 * Keeps the first page of each cloud disk folder's listing on the phone, one SQLite row per user,
 * disk type and folder id, holding the list as JSON text. Store wraps the helper: insertFiles
 * turns the list into JSON and overwrites any row with the same key, and queryFiles parses that
 * row back and returns a LiveData that already holds the list. Every Store call opens the database
 * and closes the helper when it ends, so each call reopens it.
 */
package com.app.main.cloud.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;

/**
 * The cloud disk's listings kept on the phone: the first page of each folder, by user, disk type
 * and folder id, shown before the server answers.
 */
public class CloudCacheDb extends SQLiteOpenHelper {
    private static final String TABLE = "cloud_files";

    private CloudCacheDb(Context context) {
        super(context, "cloud_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three-column primary key allows one row per folder, so a second write for the same
        // folder collides with the first and is settled by the replace in insertFiles.
        db.execSQL("CREATE TABLE " + TABLE + " (puid TEXT, type INTEGER, folder TEXT, files TEXT, PRIMARY KEY (puid, type, folder))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Reads and writes the kept listings. */
    public static class Store {
        private final CloudCacheDb db;

        private Store(Context context) {
            // The application context keeps the helper from holding on to an activity.
            db = new CloudCacheDb(context.getApplicationContext());
        }

        /**
         * Each call makes a new Store and helper, but they all open the same database file.
         */
        public static Store get(Context context) {
            return new Store(context);
        }

        /** Keeps files as the listing of the folder, in place of what was kept. */
        public void insertFiles(String puid, int type, String folderId, List<CloudDiskFile1> files) {
            ContentValues values = new ContentValues();
            values.put("puid", puid);
            values.put("type", type);
            values.put("folder", folderId);
            values.put("files", JsonParser.get().toJson(files));
            // CONFLICT_REPLACE deletes the row with the same user, type and folder and inserts
            // this one, so only the latest listing is kept.
            db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }

        public void updateFiles(String puid, int type, String folderId, List<CloudDiskFile1> files) {
            // Same as insertFiles, because a write always replaces the row.
            insertFiles(puid, type, folderId, files);
        }

        /** The kept listing of the folder; empty when none is kept. */
        public LiveData<List<CloudDiskFile1>> queryFiles(String puid, int type, String folderId) {
            List<CloudDiskFile1> files = null;
            // The type is bound as decimal text, and the INTEGER column's affinity turns it back
            // into a number to compare, so type 3 matches the stored 3.
            Cursor cursor = db.getReadableDatabase().query(TABLE, new String[]{"files"}, "puid = ? AND type = ? AND folder = ?",
                    new String[]{String.valueOf(puid), String.valueOf(type), folderId}, null, null, null);
            if (cursor.moveToFirst()) {
                files = JsonParser.get().fromJson(cursor.getString(0), new TypeToken<List<CloudDiskFile1>>() {
                }.getType());
            }
            cursor.close();
            db.close();
            MutableLiveData<List<CloudDiskFile1>> data = new MutableLiveData<>();
            // No row, or stored JSON that parses to null, gives an empty list rather than null.
            // setValue must be called on the main thread, so queryFiles must be too.
            data.setValue(files == null ? new ArrayList<CloudDiskFile1>() : files);
            return data;
        }
    }
}
