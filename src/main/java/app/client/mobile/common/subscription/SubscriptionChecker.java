/*
 * Stores and looks up per-user app subscriptions in a single SQLite table, through a database
 * helper that is created once per process. The static keep method writes rows from a resource JSON
 * sent by a page. Instances answer lookups for one accountId by app id or app URL. keep writes the
 * account uid into both account_id and uid, so a lookup matches its rows only when accountId and
 * uid are that uid and fid is the account's fid.
 */
package app.client.mobile.common.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;

import app.common.util.StringUtils2;
import app.net.resource.ResourceParser;

/**
 * Tells whether a user has subscribed an app in one app list; the subscriptions are kept in the
 * table "app_subscription" (account_id, app_id, app_url, uid, fid).
 */
public class SubscriptionChecker {
    public static final String TABLE = "app_subscription";

    public final String accountId;
    public final SubscriptionDb db;

    private SubscriptionChecker(Context context, String accountId) {
        this.accountId = accountId;
        db = SubscriptionDb.getInstance(context);
    }

    public static SubscriptionChecker getInstance(Context context, String accountId) {
        // Builds a new checker on every call. Only the database helper underneath is shared.
        return new SubscriptionChecker(context, accountId);
    }

    public boolean isAppIdSubscribed(String appId, String uid, String fid) {
        return isSubscribed("app_id", appId, uid, fid);
    }

    public boolean isAppUrlSubscribed(String appUrl, String uid, String fid) {
        return isSubscribed("app_url", appUrl, uid, fid);
    }

    /**
     * Keeps, or drops, the app of a resource that a page sent (kind CATAID_APP; the app's id and
     * address in its content, else its key as the id) as subscribed by the current user in the
     * user's own list; other resources are left alone.
     */
    public static void keep(Context context, String resourceJson, boolean subscribed) {
        try {
            // Any failure is caught below and only printed: bad JSON, a failed cast, or a missing
            // account. A failed keep therefore leaves the table unchanged, or with the old row
            // deleted if the failure comes after the delete.
            Resource resource = ResourceParser.parse(new JSONObject(resourceJson));
            if (!ResourceClassBridge.CATAID_APP.equals(resource.getCataid())) {
                return;
            }
            AppInfo app = (AppInfo) ResourceClassBridge.getContentObject(resource);
            // Uses the app id from the content object when it is present and non-empty. Otherwise
            // the resource key stands in as the id.
            String appId = app == null || StringUtils2.isEmpty(app.getAppId()) ? resource.getKey() : app.getAppId();
            Account account = AccountManager.getInstance().getAccount();
            SQLiteDatabase db = SubscriptionDb.getInstance(context).getWritableDatabase();
            // Deletes before inserting, so calls through keep leave at most one row per account
            // and app, and calling with subscribed=false only removes the row.
            db.delete(TABLE, "account_id = ? AND app_id = ?", new String[]{account.getUid(), appId});
            if (subscribed) {
                ContentValues values = new ContentValues();
                values.put("account_id", account.getUid());
                values.put("app_id", appId);
                values.put("app_url", app == null ? null : app.getUrl());
                values.put("uid", account.getUid());
                values.put("fid", account.getFid());
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * column is joined into the SQL text, so only the two fixed names "app_id" and "app_url" may
     * be passed. The values are bound as arguments.
     */
    private boolean isSubscribed(String column, String value, String uid, String fid) {
        if (uid == null || fid == null) {
            return false; // a guest has subscribed nothing
        }
        try (Cursor cursor = db.getReadableDatabase().query(TABLE, new String[]{column},
                "account_id = ? AND " + column + " = ? AND uid = ? AND fid = ?",
                new String[]{accountId, value, uid, fid}, null, null, null)) {
            // moveToFirst is true when at least one row matched. try-with-resources closes the
            // cursor in every case.
            return cursor.moveToFirst();
        }
    }

    /**
     * The database of the app lists and their subscriptions.
     */
    public static class SubscriptionDb extends SQLiteOpenHelper {
        /**
         * Holds the application context, so the singleton does not keep an activity alive.
         */
        private static SubscriptionDb instance;

        private SubscriptionDb(Context context) {
            // Schema version 1. onCreate creates the table the first time the file is opened.
            super(context, "app_subscription.db", null, 1);
        }

        public static synchronized SubscriptionDb getInstance(Context context) {
            if (instance == null) {
                instance = new SubscriptionDb(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (account_id TEXT, app_id TEXT, app_url TEXT, uid TEXT, fid TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
