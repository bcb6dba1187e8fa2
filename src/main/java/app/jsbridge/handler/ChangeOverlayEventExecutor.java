/*
 * Reads "overlay" and toggles the viewer fragment's bars from it.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * With "overlay" 1 the page lays itself over the whole screen and the toolbar hides; with 0 it
 * shows again.
 */
@JsClientName(name = "CLIENT_CHANGE_OVERLAY_EVENT")
public class ChangeOverlayEventExecutor extends BaseJsClient {
    public ChangeOverlayEventExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            int value = new JSONObject(json).optInt("overlay");
            // Only 1 hides the bar; 0, any other number, or a missing key (which optInt reads as
            // 0) shows it. A null viewer fragment throws here, and the exception is logged.
            getViewerFragment().setBarVisible(value != 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
