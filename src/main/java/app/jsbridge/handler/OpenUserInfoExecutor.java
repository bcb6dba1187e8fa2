/*
 * Turns the page's JSON into a call that opens the user info screen and passes both ids on
 * unchanged.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a user's info ({"uid": ..., "puid": ...}); without either id nothing opens.
 */
@JsClientName(name = "CLIENT_OPEN_USERINFO")
public class OpenUserInfoExecutor extends BaseJsClient {
    public OpenUserInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String uid = jsonObject.optString("uid");
            String puid = jsonObject.optString("puid");
            // optString gives an empty string for a missing key, so {"puid":"42"} still opens the
            // screen with a blank uid. Only when both ids are blank does the call end quietly.
            if (!StringUtils2.isBlank(uid) || !StringUtils2.isBlank(puid)) {
                LoginInfoActivity.start(activity, uid, puid);
            }
        } catch (JSONException e) {
            // Unparsable JSON is only logged, and the page gets no answer.
            e.printStackTrace();
        }
    }
}
