/*
 * Gives each subclass a table with puid, id and json columns, and maps rows to T by parsing the
 * json column with JsonParser. Every read and write filters on the puid of the account signed in
 * at the moment of the call, so switching accounts switches which rows are seen.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.study.account.AccountManager;

import app.common.json.JsonParser;
import app.core.common.data.RowMapper;
import app.core.mobile.dao.BaseDao;

import java.util.List;

/**
 * A table of the notice store that keeps each item as JSON under its key, scoped to the signed-in
 * account's puid like list_noticeinfo.
 */
abstract class JsonRowDao<T> extends BaseDao {

    private final String table;
    private final RowMapper<T> mapper;

    JsonRowDao(Context context, String table, final Class<T> type) {
        super(context);
        this.table = table;
        // Reads the column by name, so the table's JSON column must be named json.
        this.mapper = cursor -> JsonParser.getInstance().fromJson(cursor.getString(cursor.getColumnIndex("json")), type);
    }

    private static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    void save(String key, T item) {
        ContentValues values = new ContentValues();
        values.put("puid", puid());
        values.put("id", key);
        values.put("json", JsonParser.getInstance().toJson(item));
        SQLiteDatabase db = DbManager.getWritableDatabase();
        // Update comes first and insert only runs when no row changed, so saving an existing key
        // for this account replaces its JSON instead of adding a row.
        if (db.update(table, values, "puid =? and id =?", new String[]{puid(), key}) == 0) {
            db.insert(table, null, values);
        }
    }

    public T getById(String key) {
        Cursor cursor = DbManager.getReadableDatabase().query(table, null, "puid =? and id =?", new String[]{puid(), key}, null, null, null);
        return get(cursor, mapper);
    }

    public List<T> listAll() {
        Cursor cursor = DbManager.getReadableDatabase().query(table, null, "puid =?", new String[]{puid()}, null, null, null);
        return query(cursor, mapper);
    }

    public void delete(String key) {
        DbManager.getWritableDatabase().delete(table, "puid =? and id =?", new String[]{puid(), key});
    }

    public void clearAll() {
        // Removes only the current account's rows; other accounts' rows stay.
        DbManager.getWritableDatabase().delete(table, "puid =?", new String[]{puid()});
    }
}
