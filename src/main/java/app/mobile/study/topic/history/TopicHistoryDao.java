/*
 * A SQLite helper that stores topic drafts as plain columns and finds them by the four-part key
 * uid, groupId, groupBBSId and uuid. That key is bound through the one KEY clause that save, find
 * and delete share. The table has no primary key, so save keeps one row per key by deleting any
 * match before inserting. Key parts go through String.valueOf, so a null part is stored and
 * matched as the text "null". find rebuilds a TopicHistory from the passed key and the row's other
 * columns, and exists is find with a null check.
 */
package app.mobile.study.topic.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.TopicHistory;

/**
 * The local store of topic drafts (table topic_history), one per user, group, BBS id and topic
 * uuid.
 */
public class TopicHistoryDao extends SQLiteOpenHelper {
    private static final String TABLE = "topic_history";
    private static final String KEY = "uid = ? AND groupId = ? AND groupBBSId = ? AND uuid = ?";
    private static TopicHistoryDao instance;

    private TopicHistoryDao(Context context) {
        super(context, "topic_history.db", null, 1);
    }

    public static synchronized TopicHistoryDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the shared instance does not hold on to an
            // activity.
            instance = new TopicHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, groupId TEXT, groupBBSId TEXT, uuid TEXT, title TEXT,"
                + " content TEXT, selectImg TEXT, attachments TEXT, isRtf INTEGER, isNormalSave INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps the draft, in place of an older one with the same key. */
    public void save(TopicHistory history) {
        // The same key array fills both the new row and the delete arguments, so the row is
        // written with exactly the text that later lookups match.
        String[] key = key(history.getUid(), history.getGroupId(), history.getGroupBBSId(), history.getUuid());
        ContentValues values = new ContentValues();
        values.put("uid", key[0]);
        values.put("groupId", key[1]);
        values.put("groupBBSId", key[2]);
        values.put("uuid", key[3]);
        values.put("title", history.getTitle());
        values.put("content", history.getContent());
        values.put("selectImg", history.getSelectImg());
        values.put("attachments", history.getAttachments());
        values.put("isRtf", history.getIsRtf());
        values.put("isNormalSave", history.getIsNormalSave());
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first is what keeps one draft per key; inserting alone would add a second row,
        // and find might return either.
        db.delete(TABLE, KEY, key);
        db.insert(TABLE, null, values);
    }

    /** The draft of that key, or null. */
    public TopicHistory find(String uid, String groupId, String groupBBSId, String uuid) {
        // Null for the columns returns every column, and the code below reads them by name.
        Cursor cursor = getReadableDatabase().query(TABLE, null, KEY, key(uid, groupId, groupBBSId, uuid), null, null, null);
        try {
            // With no matching row, the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            TopicHistory history = new TopicHistory();
            history.setUid(uid);
            history.setGroupId(groupId);
            history.setGroupBBSId(groupBBSId);
            history.setUuid(uuid);
            // Each column index is looked up by name, so the order of columns in the table does
            // not matter.
            history.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            history.setContent(cursor.getString(cursor.getColumnIndex("content")));
            history.setSelectImg(cursor.getString(cursor.getColumnIndex("selectImg")));
            history.setAttachments(cursor.getString(cursor.getColumnIndex("attachments")));
            history.setIsRtf(cursor.getInt(cursor.getColumnIndex("isRtf")));
            history.setIsNormalSave(cursor.getInt(cursor.getColumnIndex("isNormalSave")));
            return history;
        } finally {
            cursor.close();
        }
    }

    public boolean exists(String uid, String groupId, String groupBBSId, String uuid) {
        return find(uid, groupId, groupBBSId, uuid) != null;
    }

    public void delete(String uid, String groupId, String groupBBSId, String uuid) {
        getWritableDatabase().delete(TABLE, KEY, key(uid, groupId, groupBBSId, uuid));
    }

    private static String[] key(String uid, String groupId, String groupBBSId, String uuid) {
        // String.valueOf turns a null part into "null", so save and find called with the same null
        // parts still match each other.
        return new String[]{String.valueOf(uid), String.valueOf(groupId), String.valueOf(groupBBSId), String.valueOf(uuid)};
    }
}
