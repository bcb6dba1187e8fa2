/*
 * Adapts CloudUploadTask to a plain File. The constructor wraps the file's absolute path in an
 * ImportFileInfo for the parent. The callback interface adds nothing to the parent's Listener, so
 * setUploadCallback only installs it.
 */
package app.main.net.clouddisk;

import android.content.Context;

import com.elnoren.bookshelf.imports.ImportFileInfo;

import java.io.File;

import app.study.main.cloud.CloudUploadTask;

/**
 * Uploads a local file into a folder of the user's cloud disk, as {@link CloudUploadTask} does;
 * the callback gets the start, the progress and the server's answer as the result's raw data.
 */
public class UploadTask extends CloudUploadTask {

    public interface UploadCallback extends CloudUploadTask.Listener {
    }

    /**
     * file must not be null, since its absolute path is read at once.
     */
    public UploadTask(File file, String folderId, Context context) {
        super(new ImportFileInfo(file.getAbsolutePath()), folderId, context);
    }

    public void setUploadCallback(UploadCallback callback) {
        setListener(callback);
    }

    /** Cancels the upload; its answer is then not handed to the callback. */
    @Override
    public void onCancelled() {
        cancel(true);
    }
}
