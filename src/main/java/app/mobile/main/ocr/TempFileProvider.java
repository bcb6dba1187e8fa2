/*
 * Every call names the same file in the app's cache directory, so each new photo overwrites the
 * last.
 */
package app.mobile.main.ocr;

import android.content.Context;

import java.io.File;

/**
 * The one file where the camera leaves the photo to recognise.
 */
public class TempFileProvider {
    public static File getTempFile(Context context) {
        return new File(context.getCacheDir(), "ocr_photo.jpg");
    }
}
