/*
 * Looks up the newest image in the device's media store and returns its path and time as an
 * AlbumItem. The context is held from construction until release clears it; after that
 * getLatestItem always returns null.
 */
package app.core.mobile.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fanzhou.common.AlbumItem;

/**
 * Reads the phone's album: the photo taken last.
 */
public class AlbumProvider {
    private Context context;

    public AlbumProvider(Context context) {
        this.context = context;
    }

    /** The latest photo of the album, or null. */
    public AlbumItem getLatestItem(Context caller) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending puts the newest image first, so only the first row
            // is read; the projection order makes column 0 the path and column 1 the time.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            AlbumItem item = new AlbumItem();
            item.setMediaPath(cursor.getString(0));
            // DATE_ADDED is in seconds, so multiplying by 1000 gives milliseconds: 1700000000
            // becomes 1700000000000.
            item.setTokenTime(cursor.getLong(1) * 1000);
            return item;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void release() {
        context = null;
    }
}
