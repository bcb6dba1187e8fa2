/*
 * Keeps a per-user record of downloaded course chapters in its own SQLite file, through one shared
 * helper made from the application context. saveDownloaded writes or replaces a row keyed by the
 * chapter id, with status 2. query returns the ids of the rows matching a caller's where clause,
 * as entities.
 */
package app.core.mobile.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.rklive.RkChapterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of classical courses kept for download, table "rk_chapter" (id, puid, course_id,
 * download_status: 2 when downloaded).
 */
public class RkChapterDao extends SQLiteOpenHelper {
    public static final String TABLE = "rk_chapter";

    private static RkChapterDao instance;

    private RkChapterDao(Context context) {
        super(context, "rk_chapter.db", null, 1);
    }

    public static synchronized RkChapterDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the first
            // caller's activity. Later calls ignore their context.
            instance = new RkChapterDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, puid TEXT, course_id INTEGER,"
                + " download_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps the chapter of the user's (puid) course as downloaded, in place of what stood under its id.
     */
    public void saveDownloaded(long id, String puid, int courseId) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("puid", puid);
        values.put("course_id", courseId);
        values.put("download_status", 2);
        // CONFLICT_REPLACE deletes a row with the same id and inserts this one. Saving a chapter
        // twice leaves one row holding the latest puid and course.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The chapters that match the where clause, in id order.
     */
    public List<RkChapterEntity> query(String selection) {
        List<RkChapterEntity> list = new ArrayList<>();
        // selection goes in as SQL text with no arguments, e.g. "puid = 'x' and download_status =
        // 2"; a null selection returns every row. Only the id column is read, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, selection, null,
                null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(new RkChapterEntity(cursor.getLong(0)));
            }
        }
        return list;
    }
}
