package app.contacts.sync.dao;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.json.JsonParser;

/**
 * Keeps a contact store's whole state on the device as its JSON, so that a new process reads back
 * what the last one held.
 */
public final class StoredState {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("contact_stores", Context.MODE_PRIVATE);
    }

    /** The state kept under the name, or empty when none is kept. */
    public static <T> T read(Context context, String name, T empty) {
        String json = prefs(context).getString(name, null);
        return json == null ? empty : (T) JsonParser.getInstance().fromJson(json, empty.getClass());
    }

    public static void write(Context context, String name, Object state) {
        prefs(context).edit().putString(name, JsonParser.getInstance().toJson(state)).apply();
    }
}
