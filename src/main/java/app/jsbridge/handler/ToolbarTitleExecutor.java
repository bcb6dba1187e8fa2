/*
 * Passes the page's "title" straight to the viewer fragment, which sets it on its toolbar.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the title that the web screen's toolbar shows ("title").
 */
@JsClientName(name = "CLIENT_TOOLBAR_TITLE")
public class ToolbarTitleExecutor extends BaseJsClient {

    public ToolbarTitleExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // A missing "title" sets an empty title rather than keeping the old one, because
            // optString returns an empty string.
            getViewerFragment().setToolbarTitle(new JSONObject(json).optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
