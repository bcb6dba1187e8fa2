/*
 * findLatest queries the media store for images ordered by DATE_ADDED, newest first, and reads
 * only the first row; saveToAlbum inserts a file into the images collection. The query uses the
 * context given at construction; after release clears it, the activity passed in is used.
 */
package app.study.main.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fanzhou.common.AlbumItem;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Finds the latest photo of the phone's album, and copies a photo into the album.
 */
public class RecentPhotoHelper {
    private Context context;

    public RecentPhotoHelper(Context context) {
        this.context = context;
    }

    /** The newest image of the album, with its time in milliseconds, or null. */
    public AlbumItem findLatest(Activity activity) {
        Context source = context != null ? context : activity;
        // Only the path and date columns are asked for, so columns 0 and 1 below are DATA and
        // DATE_ADDED.
        Cursor cursor = source.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AlbumItem item = new AlbumItem();
            item.setMediaPath(cursor.getString(0));
            // DATE_ADDED is in seconds; for example 1000 becomes 1000000 ms.
            item.setTokenTime(cursor.getLong(1) * 1000L);
            return item;
        } finally {
            // Closed on every path, the empty result included.
            cursor.close();
        }
    }

    /** Copies the photo at path into the album, described by tag. */
    public void saveToAlbum(Activity activity, String tag, String path) throws FileNotFoundException {
        // The file's name becomes the image's title and tag its description; a missing file throws
        // FileNotFoundException.
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, new File(path).getName(), tag);
    }

    public void release() {
        context = null;
    }
}
