/*
 * Saves and restores a whole object as JSON in the PrefUtils settings, under "contactStore_" plus
 * the store's name. The stores read once when first made and write after each change.
 */
package app.contacts.sync.dao;

import android.content.Context;

import app.common.json.JsonParser;
import app.note.upload.PrefUtils;

/**
 * Keeps a contact store's whole state in the app's settings as its JSON, so that a new process
 * reads back what the last one held.
 */
public final class StoredState {

    private static final String KEY_PREFIX = "contactStore_";

    /** The state kept under the name, or empty when none is kept. */
    public static <T> T read(Context context, String name, T empty) {
        String json = PrefUtils.getString(context, KEY_PREFIX + name, null);
        // Parses with the runtime class of empty, so empty must be exactly the class wanted; when
        // nothing is kept, empty itself is returned.
        return json == null ? empty : (T) JsonParser.getInstance().fromJson(json, empty.getClass());
    }

    public static void write(Context context, String name, Object state) {
        PrefUtils.putString(context, KEY_PREFIX + name, JsonParser.getInstance().toJson(state));
    }
}
