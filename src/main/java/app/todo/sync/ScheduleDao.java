/*
 * Keeps to-dos and labels in two SQLite tables of one database. Each row pairs columns used for
 * lookup and sync with a Gson JSON copy of the whole object. The update methods change columns
 * only. The reads rebuild each object from its JSON and then overwrite cid, sid, doType and, for
 * to-dos, the label fields with the column values, so the columns win wherever the two disagree.
 * One shared instance is built on the application context, and every method opens the database
 * itself, so callers need no setup order.
 */
package app.todo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The local to-do store (schedule.db): to-dos and labels by local cid, each with its server id
 * (sid), its pending sync work (doType) and whether the last push covered it (syncState). The rest
 * of a row is kept as JSON.
 */
public class ScheduleDao extends SQLiteOpenHelper {

    private static ScheduleDao instance;
    /**
     * One Gson instance writes and reads the json column of both tables.
     */
    private final Gson gson = new Gson();

    private ScheduleDao(Context context) {
        super(context, "schedule.db", null, 1);
    }

    public static synchronized ScheduleDao getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the shared helper from holding on to whichever
            // activity called it first.
            instance = new ScheduleDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cid is the local key; with AUTOINCREMENT, SQLite never hands out the cid of a deleted
        // to-do again. syncState starts at 0, meaning not yet covered by a push.
        db.execSQL("CREATE TABLE todo (cid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, account TEXT,"
                + " doType INTEGER, syncState INTEGER DEFAULT 0, lableId INTEGER, lable TEXT, json TEXT)");
        // Labels follow the to-do layout, but they are looked up by labelname and account instead
        // of by label fields.
        db.execSQL("CREATE TABLE label (cid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, account TEXT,"
                + " labelname TEXT, doType INTEGER, syncState INTEGER DEFAULT 0, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a new to-do and returns its local cid. */
    public int insertTodo(ScheduleInfo info) {
        // insert returns -1 when the write fails, so a failed insert gives cid -1.
        return (int) getWritableDatabase().insert("todo", null, todoValues(info));
    }

    /** Writes the to-do over the row of its cid. */
    public void updateTodo(ScheduleInfo info) {
        // Rewrites the listed columns and the JSON but leaves syncState alone, so an edit does not
        // by itself reset the row's sync mark. A cid that matches no row changes nothing.
        update("todo", todoValues(info), "cid=?", info.getCid());
    }

    public void updateSid(int cid, int sid) {
        // Only the sid column changes and the JSON keeps its old sid; reads still return the new
        // value because they take sid from the column.
        update("todo", values("sid", sid), "cid=?", cid);
    }

    public void setDoType(int cid, int doType) {
        update("todo", values("doType", doType), "cid=?", cid);
    }

    public int getSyncState(int cid) {
        // A cid with no row reads as 0, the same value as a row not yet synced.
        return readInt("SELECT syncState FROM todo WHERE cid=?", String.valueOf(cid));
    }

    /** Takes the label off the to-do. */
    public void clearLabel(int cid, int lableId, String lable) {
        // Writes whatever id and name the caller passes into lableId and lable; the JSON copy is
        // left as it was.
        ContentValues values = values("lableId", lableId);
        values.put("lable", lable);
        update("todo", values, "cid=?", cid);
    }

    public void deleteByCid(int cid) {
        getWritableDatabase().delete("todo", "cid=?", new String[]{String.valueOf(cid)});
    }

    public boolean existsSid(int sid) {
        return findBySid(sid) != null;
    }

    public ScheduleInfo findBySid(int sid) {
        // When several rows share the sid, this returns the one with the lowest cid, because the
        // query orders by cid.
        List<ScheduleInfo> todos = queryTodos("sid=?", String.valueOf(sid));
        return todos.isEmpty() ? null : todos.get(0);
    }

    public List<ScheduleInfo> queryTodosByAccount(String account) {
        return queryTodos("account=?", account);
    }

    public List<ScheduleInfo> queryTodosByLabel(String labelName, String account) {
        // Matches the label by name through the lable column, not by its id.
        return queryTodos("lable=? AND account=?", labelName, account);
    }

    /** Marks every to-do of the account as covered by the last push. */
    public void markTodosSynced(String account) {
        // Sets syncState to 1 on all of the account's to-dos in one statement, whatever their
        // doType.
        getWritableDatabase().update("todo", values("syncState", 1), "account=?", new String[]{account});
    }

    /** Stores a new label and returns its local cid. */
    public int insertLabel(ScheduleLabelInfo label) {
        ContentValues values = new ContentValues();
        values.put("sid", label.getSid());
        values.put("account", label.getAccount());
        values.put("labelname", label.getLabelname());
        values.put("doType", label.getDoType());
        values.put("json", gson.toJson(label));
        // syncState is not written here, so a new label starts at the column default of 0.
        return (int) getWritableDatabase().insert("label", null, values);
    }

    public void setLabelId(int cid, int sid) {
        // Writes the value into the sid column of the label row with that cid.
        update("label", values("sid", sid), "cid=?", cid);
    }

    public void setLabelDoType(int cid, int doType) {
        update("label", values("doType", doType), "cid=?", cid);
    }

    /** The pending sync work of the label of that cid. */
    public int getDoType(int cid) {
        // Returns 0 when no label has that cid.
        return readInt("SELECT doType FROM label WHERE cid=?", String.valueOf(cid));
    }

    public void removeByCid(int cid) {
        getWritableDatabase().delete("label", "cid=?", new String[]{String.valueOf(cid)});
    }

    public void removeLabel(ScheduleLabelInfo label, String account) {
        // Deletes by name and account, so every label row of that name for the account is removed
        // and the object's cid plays no part; to-dos keep their lable values.
        getWritableDatabase().delete("label", "labelname=? AND account=?", new String[]{label.getLabelname(), account});
    }

    public boolean labelExists(String account, String labelName) {
        // The parameters come account first here but name first in findLabel, and this call swaps
        // them back.
        return findLabel(labelName, account) != null;
    }

    public ScheduleLabelInfo findLabel(String labelName, String account) {
        List<ScheduleLabelInfo> labels = queryLabels("labelname=? AND account=?", labelName, account);
        return labels.isEmpty() ? null : labels.get(0);
    }

    public List<ScheduleLabelInfo> queryLabelsByAccount(String account) {
        return queryLabels("account=?", account);
    }

    public void updateLabelId(String labelName, String account, int sid) {
        // Updates every label row with that name for the account, however many there are.
        getWritableDatabase().update("label", values("sid", sid), "labelname=? AND account=?", new String[]{labelName, account});
    }

    public void updateLabelDoType(String labelName, String account, int doType) {
        getWritableDatabase().update("label", values("doType", doType), "labelname=? AND account=?", new String[]{labelName, account});
    }

    /** Points the account's to-dos that carry the label at its server id. */
    public void setLabelSyncId(String labelName, int sid, String account) {
        // Changes to-do rows, not the label table: every to-do of the account whose lable equals
        // the name gets its lableId set to sid.
        getWritableDatabase().update("todo", values("lableId", sid), "lable=? AND account=?", new String[]{labelName, account});
    }

    /** Marks every label of the account as covered by the last push. */
    public void markLabelsSynced(String account) {
        getWritableDatabase().update("label", values("syncState", 1), "account=?", new String[]{account});
    }

    private ContentValues todoValues(ScheduleInfo info) {
        ContentValues values = new ContentValues();
        values.put("sid", info.getSid());
        values.put("account", info.getAccount());
        values.put("doType", info.getDoType());
        values.put("lableId", info.getLableId());
        values.put("lable", info.getLable());
        values.put("json", gson.toJson(info));
        return values;
    }

    private static ContentValues values(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * The where clause must hold exactly one placeholder, which is bound to the cid written as a
     * string.
     */
    private void update(String table, ContentValues values, String where, int cid) {
        getWritableDatabase().update(table, values, where, new String[]{String.valueOf(cid)});
    }

    private int readInt(String sql, String arg) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            // An empty result gives 0, so to callers an absent row looks the same as a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // Closed in finally so that a failing read does not leave the cursor open.
            cursor.close();
        }
    }

    private List<ScheduleInfo> queryTodos(String where, String... args) {
        List<ScheduleInfo> todos = new ArrayList<>();
        // This column order fixes the indexes read below: 0 cid, 1 sid, 2 doType, 3 lableId, 4
        // lable, 5 json.
        Cursor cursor = getReadableDatabase().query("todo", new String[]{"cid", "sid", "doType", "lableId", "lable", "json"},
                where, args, null, null, "cid");
        try {
            while (cursor.moveToNext()) {
                // The JSON gives the base object, and the column values set next override it,
                // because the update methods change columns without touching the JSON.
                ScheduleInfo info = gson.fromJson(cursor.getString(5), ScheduleInfo.class);
                info.setCid(cursor.getInt(0));
                info.setSid(cursor.getInt(1));
                info.setDoType(cursor.getInt(2));
                info.setLableId(cursor.getInt(3));
                info.setLable(cursor.getString(4));
                todos.add(info);
            }
        } finally {
            cursor.close();
        }
        return todos;
    }

    private List<ScheduleLabelInfo> queryLabels(String where, String... args) {
        List<ScheduleLabelInfo> labels = new ArrayList<>();
        // Indexes are 0 cid, 1 sid, 2 doType, 3 json; labelname and account come from the JSON
        // alone.
        Cursor cursor = getReadableDatabase().query("label", new String[]{"cid", "sid", "doType", "json"},
                where, args, null, null, "cid");
        try {
            while (cursor.moveToNext()) {
                ScheduleLabelInfo label = gson.fromJson(cursor.getString(3), ScheduleLabelInfo.class);
                label.setCid(cursor.getInt(0));
                label.setSid(cursor.getInt(1));
                label.setDoType(cursor.getInt(2));
                labels.add(label);
            }
        } finally {
            cursor.close();
        }
        return labels;
    }
}
