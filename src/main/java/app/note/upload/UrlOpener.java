/*
 * Packs the url into WebViewerParams and starts WebAppViewerActivity with it as the
 * "webViewerParams" extra.
 */
package app.note.upload;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a link of a note in the app's web screen.
 */
public class UrlOpener {

    public static void open(Activity activity, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Started from the given activity, so the web screen goes onto that activity's task.
        activity.startActivity(intent);
    }
}
