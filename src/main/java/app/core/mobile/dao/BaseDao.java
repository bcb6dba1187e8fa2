/*
 * Gives the DAOs a shared local SQLite store and helpers that read a cursor into objects. Making
 * any BaseDao opens the store through DbManager.open. That must happen before DbManager's database
 * getters are used, since they read the helper that open sets. The read helpers take over the
 * cursor they are handed and close it, so callers pass a fresh query result and leave the cursor
 * alone afterwards.
 */
package app.core.mobile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.common.data.RowMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs of the app's local store: opens the store and reads cursors into objects.
 */
public class BaseDao {

    public BaseDao(Context context) {
        DbManager.open(context);
    }

    /** True when the cursor holds a row; closes it. */
    protected boolean exist(Cursor cursor) {
        try {
            // moveToFirst is false for an empty cursor, so a query with no rows gives false, as
            // does a null cursor.
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The first row of the cursor, or null; closes it. */
    protected <T> T get(Cursor cursor, RowMapper<T> mapper) {
        // Every row is read and mapped before the first is kept, so the whole cursor is walked
        // even when one row is wanted.
        List<T> items = query(cursor, mapper);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Every row of the cursor; closes it. */
    protected <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> items = new ArrayList<>();
        // A null cursor yields an empty list rather than failing.
        if (cursor == null) {
            return items;
        }
        try {
            // Rows are visited in order from the cursor's start. The mapper must read only the
            // current row and not move the cursor, or rows are skipped.
            while (cursor.moveToNext()) {
                items.add(mapper.mapRow(cursor));
            }
        } finally {
            // The cursor is closed even when the mapper throws.
            cursor.close();
        }
        return items;
    }

    /**
     * The app's local store and its schema.
     */
    public static class DbManager {

        private static final String NAME = "elnoren.db";
        private static final int VERSION = 1;
        /**
         * Run in order when the store is first created. Each statement uses "if not exists", so
         * running them again only adds tables that are missing.
         */
        private static final String[] SCHEMA = {
                "create table if not exists list_noticeinfo (puid text, id integer, uuid text, logo text, title text,"
                        + " content text, createrPuid integer, insertTime integer, createrName text, toNames text,"
                        + " sourceType integer, tag text, idCode text, send_sign integer, top integer, count_all integer,"
                        + " count_read integer, isread integer, readStatus integer, folderId integer, letterMode text,"
                        + " allowComments integer, receiverArray text, tocc text, editor_data_id text, is_rtf integer,"
                        + " rtf_content text, extend_param text, imgs text, attachment text, reply text,"
                        + " issuing_dept_id text, sourceUrl text, isProcess integer, status integer, issuingArray text,"
                        + " sendTag integer, topTime integer)",
                "create table if not exists notice_folder (puid text, id text, json text)",
                "create table if not exists notice_oper (puid text, id text, json text)",
                "create table if not exists notice_folder_oper (puid text, id text, json text)",
                "create table if not exists notice_praise_oper (puid text, id text, json text)",
                "create table if not exists notice_draft (puid text, id text, json text)"
        };
        private static SQLiteOpenHelper helper;
        private static Context application;

        /** Opens the store of the running application; a new application gets its own. */
        static synchronized void open(Context context) {
            // The helper is rebuilt when none exists or when the call comes from a different
            // application object, compared by identity. Later calls from the same application
            // reuse it.
            if (helper == null || application != context.getApplicationContext()) {
                application = context.getApplicationContext();
                helper = new SQLiteOpenHelper(application, NAME, null, VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        for (String sql : SCHEMA) {
                            db.execSQL(sql);
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // Upgrading reruns the schema. Existing tables and their rows stay as they
                        // are, so an existing table keeps its old columns.
                        onCreate(db);
                    }
                };
            }
        }

        /**
         * The helper is null until open has run, so calling this earlier throws.
         */
        public static SQLiteDatabase getWritableDatabase() {
            return helper.getWritableDatabase();
        }

        public static SQLiteDatabase getReadableDatabase() {
            return helper.getReadableDatabase();
        }
    }
}
