/*
 * Reads the subscription database and lists the distinct account ids that have stored app lists.
 */
package app.client.mobile.user.store;

import android.content.Context;
import android.database.Cursor;

import app.client.mobile.common.subscription.SubscriptionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The app lists kept on this device, one for each account that has one.
 */
public class AppListProvider {
    public final SubscriptionChecker.SubscriptionDb db;

    private AppListProvider(Context context) {
        db = SubscriptionChecker.SubscriptionDb.getInstance(context);
    }

    /**
     * Each call builds a new provider around whatever SubscriptionDb.getInstance returns.
     */
    public static AppListProvider getInstance(Context context) {
        return new AppListProvider(context);
    }

    /**
     * The ids of the accounts whose app lists are kept.
     */
    public List<String> getAccountIds() {
        List<String> ids = new ArrayList<>();
        // The first argument, the distinct flag, makes each account id come back once: rows for a,
        // a and b give [a, b]. An empty table gives an empty list, and the try block closes the
        // cursor either way.
        try (Cursor cursor = db.getReadableDatabase().query(true, SubscriptionChecker.TABLE,
                new String[]{"account_id"}, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }
}
