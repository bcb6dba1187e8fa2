/*
 * SQLite helper keeping one content string per user, group and topic. saveCache deletes any row
 * with the same three keys and inserts the new one; getCache reads the content of the first
 * matching row back into a GroupInTopicCache. One instance on the application context serves the
 * whole process.
 */
package app.main.mobile.topic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

/**
 * The offline copies of group topics (table group_topic_cache), one per user, group and topic.
 */
public class GroupTopicCacheDao extends SQLiteOpenHelper {
    private static final String TABLE = "group_topic_cache";
    /**
     * Shared where-clause; both methods fill its placeholders with puid, groupId and topicId in
     * this order.
     */
    private static final String KEY = "puid = ? AND groupId = ? AND topicId = ?";
    private static GroupTopicCacheDao instance;

    private GroupTopicCacheDao(Context context) {
        super(context, "group_topic_cache.db", null, 1);
    }

    public static synchronized GroupTopicCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupTopicCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint; one row per topic holds only because
        // saveCache deletes before inserting.
        db.execSQL("CREATE TABLE " + TABLE + " (puid TEXT, groupId TEXT, bbsid TEXT, type INTEGER, topicId TEXT,"
                + " content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps content as the copy of topicId of the group, in place of an older one. */
    public void saveCache(String groupId, String bbsid, int type, String puid, String content, String topicId) {
        SQLiteDatabase db = getWritableDatabase();
        // bbsid and type are stored but not part of the key, so saving with another bbsid still
        // replaces the row.
        db.delete(TABLE, KEY, new String[]{puid, groupId, topicId});
        ContentValues values = new ContentValues();
        values.put("puid", puid);
        values.put("groupId", groupId);
        values.put("bbsid", bbsid);
        values.put("type", type);
        values.put("topicId", topicId);
        values.put("content", content);
        db.insert(TABLE, null, values);
    }

    /** The copy of topicId of the group, or null. */
    public GroupInTopicCache getCache(String puid, String groupId, String topicId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"content"}, KEY,
                new String[]{puid, groupId, topicId}, null, null, null);
        try {
            // Only the content column is read; with no row the result is null, and the cursor is
            // closed either way.
            return cursor.moveToFirst() ? new GroupInTopicCache(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
