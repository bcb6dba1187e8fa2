/*
 * Passes the page's numeric "type" to the viewer fragment as its bar style.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the style of the web screen's toolbar ("type").
 */
@JsClientName(name = "CLIENT_TOOLBAR_TYPE")
public class ToolbarTypeExecutor extends BaseJsClient {

    public ToolbarTypeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // optInt falls back to 0 when "type" is missing or not a number, so such a request
            // sets style 0.
            getViewerFragment().setBarStyle(new JSONObject(json).optInt("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
