/*
 * Maps the page's URL to a file under files/web, by host and path, and downloads it there on a new
 * thread.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.net.Uri;

import com.fanzhou.ui.WebClient;

import app.common.util.HttpUtils;
import app.jsbridge.JsClientName;

import java.io.File;

import org.json.JSONObject;

/**
 * Downloads the subject page at the page's "url" into the app's local copy of web pages
 * (files/web/HOST/PATH), from which the web screen serves it offline.
 */
@JsClientName(name = "CLIENT_DOWNLOAD_SUBJECT")
public class DownloadSubjectExecutor extends BaseJsClient {
    public DownloadSubjectExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            final String url = new JSONObject(json).optString("url");
            Uri uri = Uri.parse(url);
            // A URL without a host, such as a relative path, is skipped.
            if (!url.isEmpty() && uri.getHost() != null) {
                final File file = new File(new File(activity.getFilesDir(), "web/" + uri.getHost()), uri.getPath());
                String webRoot = new File(activity.getFilesDir(), "web").getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." segments, so a path that climbs out of files/web is
                // refused; the trailing separator stops a sibling folder such as "web2" from
                // matching.
                if (!file.getCanonicalPath().startsWith(webRoot)) {
                    return;
                }
                // The download's result isn't reported, so the page hears nothing either way.
                new Thread(() -> HttpUtils.download(url, file)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
