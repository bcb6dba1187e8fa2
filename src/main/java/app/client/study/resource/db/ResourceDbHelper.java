/*
 * Stores per-user resource records in one SQLite table keyed by user, kind and key, with a folder
 * id cfid beside each row. save writes a row and replaces any row with the same key triple. The
 * query methods read rows back into new Resource objects, and each object carries only the columns
 * its query selects. One helper exists per process, and the schema is at version 2, where version
 * 1 tables gain cfid in onUpgrade.
 */
package app.client.study.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's resource list on the device: each resource by user, kind (cataid) and key.
 */
public class ResourceDbHelper extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static ResourceDbHelper instance;

    private ResourceDbHelper(Context context) {
        super(context, "resources.db", null, 2);
    }

    /**
     * Synchronized so two threads racing here still build only one helper; the application context
     * keeps the helper from holding on to an activity.
     */
    public static synchronized ResourceDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three-column primary key lets save replace a row instead of adding a duplicate; a
        // row inserted without cfid gets -1.
        db.execSQL("CREATE TABLE resource (uid TEXT, cataid TEXT, resource_key TEXT, content TEXT,"
                + " cfid INTEGER DEFAULT -1, PRIMARY KEY (uid, cataid, resource_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades from version 1 add the column, and rows already there take the default -1, so
        // getResources(uid, -1) returns them.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE resource ADD COLUMN cfid INTEGER DEFAULT -1");
        }
    }

    /** Those of resources that the user uid has in the list, as stored. */
    public List<Resource> queryResources(String uid, List<Resource> resources) {
        List<Resource> found = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Runs one query per requested resource and skips the ones it does not find, so the result
        // can be shorter than the input but keeps its order: asking for A, B and C with only B
        // stored yields [B].
        for (Resource resource : resources) {
            try (Cursor cursor = db.query("resource", new String[]{"content"}, "uid = ? AND cataid = ? AND resource_key = ?",
                    new String[]{uid, resource.getCataid(), resource.getKey()}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    // The copy takes kind and key from the request and only content from the row;
                    // cfid stays as a new Resource leaves it.
                    Resource stored = new Resource();
                    stored.setCataid(resource.getCataid());
                    stored.setKey(resource.getKey());
                    stored.setContent(cursor.getString(0));
                    found.add(stored);
                }
            }
        }
        return found;
    }

    /** The resources of user uid in the folder cfid, as stored. */
    public List<Resource> getResources(String uid, long cfid) {
        List<Resource> found = new ArrayList<>();
        // cfid is bound as text because query arguments are strings.
        try (Cursor cursor = getReadableDatabase().query("resource", new String[]{"cataid", "resource_key", "content"},
                "uid = ? AND cfid = ?", new String[]{uid, String.valueOf(cfid)}, null, null, null)) {
            while (cursor.moveToNext()) {
                Resource stored = new Resource();
                stored.setCataid(cursor.getString(0));
                stored.setKey(cursor.getString(1));
                stored.setContent(cursor.getString(2));
                // The folder comes from the argument because the query does not select that
                // column.
                stored.setCfid(cfid);
                found.add(stored);
            }
        }
        return found;
    }

    /** The resources of user uid in the folder cfid (its id as text), as stored. */
    public List<Resource> getResources(String uid, String cfid) {
        try {
            // Text such as "12" reads as folder 12; null or non-numeric text throws
            // NumberFormatException, and this method turns that into an empty list.
            return getResources(uid, Long.parseLong(cfid));
        } catch (NumberFormatException e) {
            return new ArrayList<>();
        }
    }

    /** Saves the resource in its owner's list, replacing what stood under its kind and key. */
    public void save(Resource resource) {
        ContentValues values = new ContentValues();
        // The owner goes into the uid column, so the row lands in that user's list.
        values.put("uid", resource.getOwner());
        values.put("cataid", resource.getCataid());
        values.put("resource_key", resource.getKey());
        values.put("content", resource.getContent());
        values.put("cfid", resource.getCfid());
        // CONFLICT_REPLACE removes any row with the same uid, kind and key before inserting, so
        // saving twice leaves one row with the latest content and folder.
        getWritableDatabase().insertWithOnConflict("resource", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The resource of kind cataid and key in the list of user uid, as stored; null when not there. */
    public Resource query(String uid, String cataid, String key) {
        // Builds a request that holds only kind and key, reuses queryResources, and takes its
        // single match.
        Resource wanted = new Resource();
        wanted.setCataid(cataid);
        wanted.setKey(key);
        List<Resource> found = queryResources(uid, Collections.singletonList(wanted));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The resources of kind cataid in the list of user uid, as stored. */
    public List<Resource> getResourcesOfKind(String uid, String cataid) {
        List<Resource> found = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("resource", new String[]{"resource_key", "content"},
                "uid = ? AND cataid = ?", new String[]{uid, cataid}, null, null, null)) {
            while (cursor.moveToNext()) {
                // As with queryResources, the copies carry kind, key and content but no folder.
                Resource stored = new Resource();
                stored.setCataid(cataid);
                stored.setKey(cursor.getString(0));
                stored.setContent(cursor.getString(1));
                found.add(stored);
            }
        }
        return found;
    }
}
