/*
 * Reads the current user's puid and builds the target file from the chapter id and the URL's last
 * path segment. It then downloads on a new thread and records the chapter as downloaded when the
 * download succeeds.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.common.util.HttpUtils;
import app.core.mobile.download.RkChapterDao;
import app.download.manager.DownloadPaths;
import app.jsbridge.JsClientName;

import java.io.File;

import org.json.JSONObject;

/**
 * Downloads the chapter ("chapterId") of the classical course ("courseId") at the page's "url" into
 * its folder, DownloadPaths.CHAPTER_DIR/chapterId, and keeps it as downloaded for the user, as
 * CLIENT_CLASSICAL_COURSE_DOWNLOADED lists them.
 */
@JsClientName(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class DownloadClassicalCourseExecutor extends BaseJsClient {
    public DownloadClassicalCourseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            final JSONObject params = new JSONObject(json);
            final String url = params.optString("url");
            if (!url.isEmpty()) {
                final Context context = activity.getApplicationContext();
                // The puid is read before the thread starts, so the record goes to the user who
                // was signed in when the page asked.
                final String puid = AccountManager.getInstance().getAccount().getPuid();
                final File file = new File(DownloadPaths.CHAPTER_DIR + params.optLong("chapterId"),
                        new File(Uri.parse(url).getLastPathSegment()).getName());
                new Thread(() -> {
                    if (HttpUtils.download(url, file) != null) {
                        // chapterId is read again inside the thread from the same final params; a
                        // missing courseId is saved as 0.
                        RkChapterDao.getInstance(context).saveDownloaded(params.optLong("chapterId"), puid,
                                params.optInt("courseId"));
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
