/*
 * SQLite helper with one table of reminders keyed by an autoincrement id. queryRemindInfos reads
 * every row of one user into RemindInfo objects, and update writes back only the operation of the
 * row with the reminder's id. A single instance on the application context is shared by the
 * process.
 */
package app.main.module.attendance.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendance reminders kept on the device, per user.
 */
public class RemindInfoDao extends SQLiteOpenHelper {

    private static RemindInfoDao instance;

    private RemindInfoDao(Context context) {
        super(context, "attendance_remind.db", null, 1);
    }

    public static synchronized RemindInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new RemindInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The puid column serves only as the filter; id, remind_type and operation are what gets
        // read back.
        db.execSQL("CREATE TABLE remind_info (id INTEGER PRIMARY KEY AUTOINCREMENT, puid TEXT, remind_type INTEGER, operation INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The user's reminders. */
    public List<RemindInfo> queryRemindInfos(String puid) {
        List<RemindInfo> infos = new ArrayList<>();
        // try-with-resources closes the cursor even if a row fails to read; a user with no rows
        // gets an empty list.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, remind_type, operation FROM remind_info WHERE puid = ?", new String[]{puid})) {
            while (cursor.moveToNext()) {
                // Columns are read by their position in the SELECT (0 id, 1 remind_type, 2
                // operation) and passed to the constructor in that order.
                infos.add(new RemindInfo(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2)));
            }
        }
        return infos;
    }

    /** Keeps what was done with the reminder. */
    public void update(RemindInfo remindInfo) {
        ContentValues values = new ContentValues();
        values.put("operation", remindInfo.getOperation());
        // Only operation changes; an id with no row updates nothing and raises no error.
        getWritableDatabase().update("remind_info", values, "id = ?", new String[]{String.valueOf(remindInfo.getId())});
    }
}
