/*
 * Turns a picture reference into a file path, and queries the media store only for content uris.
 */
package app.common.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picture's path or content uri.
 */
public class MediaPathResolver {

    /** The file path of path, which may be a plain path, a file uri or a content uri; null if unknown. */
    public static String resolve(Context context, String path) {
        if (path == null || !path.startsWith("content:")) {
            // Null stays null, a "file:" uri loses its scheme (file:/x/a.jpg gives /x/a.jpg), and
            // any other text comes back as given.
            return path == null || !path.startsWith("file:") ? path : Uri.parse(path).getPath();
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse(path), new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The DATA column of the first row holds the path; no rows give null, and finally
            // closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
