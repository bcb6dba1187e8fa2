/*
 * Replies to the page with whether the screen is active, reading the flag from the callback. The
 * parameter is not read.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

// 向页面返回屏幕状态，stateFlag 为 1 或 0
@JsClientName(name = "CLIENT_SCREEN_STATE")
public class ScreenStateExecutor extends BaseJsClient {
    public ScreenStateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        try {
            JSONObject jsonObject = new JSONObject();
            // With no callback the reply is still sent, but as an empty object {}, so the page
            // receives no stateFlag key at all.
            if (callback != null) {
                jsonObject.put("stateFlag", callback.isScreenActive() ? 1 : 0);
            }
            triggerJs(clientName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
