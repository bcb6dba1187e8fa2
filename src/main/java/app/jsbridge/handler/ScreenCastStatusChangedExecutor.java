/*
 * Maps the page's status flag onto ClassCastScreenManager and starts or stops the cast with the
 * resType the page gave.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page tells that its class screen cast started ("status" 1, with "url") or stopped; "resType"
 * is the source of the cast, as the screen cast event gives it.
 */
@JsClientName(name = "CLIENT_SCREEN_CAST_STATUS_CHANGED")
public class ScreenCastStatusChangedExecutor extends BaseJsClient {

    public ScreenCastStatusChangedExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            // Only 1 starts a cast. A 0, any other number or a missing "status" stops it.
            if (params.optInt("status") == 1) {
                // A missing "resType" reaches the manager as 0, and a missing "url" reaches it as
                // an empty string.
                manager.startCast(params.optString("url"), params.optInt("resType"));
            } else {
                manager.stopCast(params.optInt("resType"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
