/*
 * Declares the callback an upload reports through: onStart, then repeated progress calls carrying
 * a done count and a total, then one result.
 */
package core.app.mobile.upload;

import com.fanzhou.loader.Result;

/**
 * Uploads files.
 */
public class FileUploader {

    /** Told when an upload starts, how far it got, and its result. */
    public interface Callback {
        void onStart();

        void onLoadProgress(int progress, int total);

        void onSaveResult(Result result);
    }
}
