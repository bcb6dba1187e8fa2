/*
 * Asks the content resolver for the uri's "_data" column and returns the first row's value; with
 * no cursor, no row or any exception it falls back to the uri's own path.
 */
package app.main.mobile.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Finds the file behind a content address.
 */
public class FilePathResolver {

    /** The file path of uri: its "_data" column where the provider has one, else the uri's path. */
    public static String getPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null or empty cursor and after a logged exception, so a failing query never
        // makes the call throw.
        return uri.getPath();
    }
}
