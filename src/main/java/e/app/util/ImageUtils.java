/*
 * Saves images as PNG files in DbManager's notes image folder, registers saved files with the
 * device's media store, and turns a picked image's Uri into a file path. saveView draws a view
 * into a bitmap and goes through saveBitmap, so both name and place files the same way.
 */
package e.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import e.app.data.DbManager;

/**
 * Saves pictures as files, adds them to the phone's album and finds the file of a picked picture.
 */
public class ImageUtils {

    /** Saves bitmap as a PNG of the given quality among the notes' pictures; its path, or null. */
    public static String saveBitmap(Bitmap bitmap, int quality) {
        // Named by the current time in milliseconds, with a ".png" suffix.
        File file = new File(DbManager.getImageCacheDir(), System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException, such as the file failing to open, gives null rather than an
            // exception, so callers must check the result.
            return null;
        }
    }

    /** Saves what view shows as a PNG among the notes' pictures; its path, or null. */
    public static String saveView(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Quality 100 is passed, although PNG does not use it.
        return saveBitmap(bitmap, 100);
    }

    /** Adds the picture at path to the phone's album. */
    public static void insertToAlbum(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Only registers the existing file by its path and PNG type; the file itself is neither
        // copied nor moved.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file path of the picture at uri: the uri's own path for a file, else the album's record. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        // Other Uris are looked up in the content resolver for the media DATA column;
        // try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // When the query finds no row, or the cursor is null, the Uri's own path part is returned,
        // which may not point to a real file.
        return uri.getPath();
    }
}
