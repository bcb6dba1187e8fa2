package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.core.web.client.setting.WebDownloadListener;

import org.json.JSONObject;

/**
 * Downloads the classical course at the page's "url" the way the page's own downloads go.
 */
@JsClientName(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class DownloadClassicalCourseExecutor extends BaseJsClient {
    public DownloadClassicalCourseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String url = new JSONObject(json).optString("url");
            if (!url.isEmpty()) {
                new WebDownloadListener(activity).onDownloadStart(url, null, null, null, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
