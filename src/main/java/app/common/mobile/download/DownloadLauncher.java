/*
 * Opens a download task's content in whatever app handles a view intent for it.
 */
package app.common.mobile.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.io.File;

import app.common.mobile.download.core.DownloadHelper;

/**
 * Opens a download: the saved file when it is there, else its address.
 */
public class DownloadLauncher {
    private static final DownloadLauncher INSTANCE = new DownloadLauncher();

    public static DownloadLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Activity activity, DownloadTask task, DownloadHelper helper) {
        // A recorded path that points at an existing file wins; a null path, a missing file or a
        // directory falls back to the task's remote address.
        Uri uri = task.filePath != null && new File(task.filePath).isFile()
                ? Uri.fromFile(new File(task.filePath)) : Uri.parse(task.url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
