/*
 * Reads a per-category notebook cid from a private preferences file, under a key built from the
 * category number.
 */
package app.mobile.core.note.util;

import android.content.Context;

/**
 * Remembers the notebook a new note of each category went to last.
 */
public class NoteDraftHelper {
    private static final String PREFS = "note_draft";

    /**
     * The cid of the notebook last used for the category, "" when none ("-1" is the default book).
     */
    public static String getLastNoteBookCid(Context context, int category) {
        // Example: category 3 reads "last_notebook_3", and a missing key gives "".
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_notebook_" + category, "");
    }
}
