/*
 * Parses the whole page JSON into web viewer parameters and starts a web app viewer activity with
 * them.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;

/**
 * Opens the course shared library, the page at "url" (with its "title"), in a new web screen.
 */
@JsClientName(name = "CLIENT_COURSE_SHARED_LIB")
public class CourseSharedLibExecutor extends BaseJsClient {
    public CourseSharedLibExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        WebViewerParams params = JsonParser.get().fromJson(json, WebViewerParams.class);
        // A null result or an empty url stops here, so no screen opens without a page to show.
        if (params == null || StringUtils2.isEmpty(params.getUrl())) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        // The parsed params travel whole as the "webViewerParams" extra, which putExtra accepts
        // only because WebViewerParams is parcelable or serializable.
        intent.putExtra("webViewerParams", params);
        startActivity2(intent);
    }
}
