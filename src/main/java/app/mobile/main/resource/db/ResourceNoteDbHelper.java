/*
 * One SQLite table holds each resource as JSON, next to the columns used to find it: owner uid,
 * cataid, key, folder cfid and sort order. The primary key is (uid, cataid, resource_key), so
 * inserting a resource that already exists replaces its row, and update relies on that. Reads
 * select rows by owner, or by owner and folder, order them by sort_order and parse the JSON back
 * into Resource objects through JsonParser. The helper is a lazily made process-wide instance.
 */
package app.mobile.main.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;

/**
 * The resources that users keep in their note folders, each under its folder (cfid) and in order.
 */
public class ResourceNoteDbHelper extends SQLiteOpenHelper {
    private static ResourceNoteDbHelper instance;

    private ResourceNoteDbHelper(Context context) {
        super(context, "resource_notes.db", null, 1);
    }

    public static synchronized ResourceNoteDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the shared instance does not hold on to an
            // activity.
            instance = new ResourceNoteDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resource (uid TEXT, cataid TEXT, resource_key TEXT, cfid INTEGER,"
                + " sort_order INTEGER, resource_json TEXT, PRIMARY KEY (uid, cataid, resource_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The resources of user uid in the folder cfid, in order. */
    public List<Resource> getResources(String uid, long cfid) {
        List<Resource> resources = new ArrayList<>();
        // cfid is bound as text, and SQLite's INTEGER affinity on the column turns it back into a
        // number for the comparison.
        try (Cursor cursor = getReadableDatabase().query("resource", new String[]{"resource_json"}, "uid = ? AND cfid = ?",
                new String[]{uid, String.valueOf(cfid)}, null, null, "sort_order")) {
            while (cursor.moveToNext()) {
                resources.add(JsonParser.getInstance().fromJson(cursor.getString(0), Resource.class));
            }
        }
        return resources;
    }

    /** The resources of user uid in the folder cfid (its id as text), in order. */
    public List<Resource> getResources(String uid, String cfid) {
        try {
            // A cfid that is not a number, such as "abc", gives an empty list instead of an
            // exception. Null also throws NumberFormatException here and likewise gives an empty
            // list.
            return getResources(uid, Long.parseLong(cfid));
        } catch (NumberFormatException e) {
            return new ArrayList<>();
        }
    }

    public boolean exists(String uid, String cataid, String key) {
        try (Cursor cursor = getReadableDatabase().query("resource", new String[]{"uid"},
                "uid = ? AND cataid = ? AND resource_key = ?", new String[]{uid, cataid, key}, null, null, null)) {
            // Any matching row means yes; the primary key allows at most one.
            return cursor.moveToFirst();
        }
    }

    /** The highest order taken, 0 when there is none. */
    public int getMaxOrder() {
        // Takes the maximum over every user's rows, since no uid is filtered; with stored orders 3
        // and 7 it returns 7.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(sort_order) FROM resource", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Keeps the resource in its owner's folder. */
    public void insert(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("uid", resource.getOwner());
        values.put("cataid", resource.getCataid());
        values.put("resource_key", resource.getKey());
        values.put("cfid", resource.getCfid());
        values.put("sort_order", resource.getOrder());
        values.put("resource_json", JsonParser.getInstance().toJson(resource));
        // CONFLICT_REPLACE deletes the row with the same uid, cataid and key before inserting. A
        // second insert of the same resource therefore moves it to its new folder and order
        // instead of failing.
        getWritableDatabase().insertWithOnConflict("resource", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every resource of user uid, in order. */
    public List<Resource> queryByOwner(String uid) {
        List<Resource> resources = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("resource", new String[]{"resource_json"}, "uid = ?",
                new String[]{uid}, null, null, "sort_order, rowid")) {
            while (cursor.moveToNext()) {
                resources.add(JsonParser.getInstance().fromJson(cursor.getString(0), Resource.class));
            }
        }
        return resources;
    }

    public void insert(List<Resource> resources) {
        // Each resource is written in its own call with no shared transaction, so a failure midway
        // leaves the earlier ones stored.
        for (Resource resource : resources) {
            insert(resource);
        }
    }

    /** Keeps the changed resource in place of the one stored under its kind and key. */
    public void update(Resource resource) {
        // The replace on conflict in insert makes this an upsert: a resource not yet stored is
        // added rather than ignored.
        insert(resource);
    }
}
