/*
 * Reads the manager's casting flag and url field directly and sends them to the page; the page's
 * JSON is not used.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page whether a class screen cast runs (status 1 or 0) and its page.
 */
@JsClientName(name = "CLIENT_SCREEN_CAST_STATUS")
public class ScreenCastStatusExecutor extends BaseJsClient {

    public ScreenCastStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        try {
            JSONObject result = new JSONObject();
            result.put("status", manager.casting ? 1 : 0);
            // When url is null, JSONObject.put drops the key, and the page then sees only
            // "status".
            result.put("url", manager.url);
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
