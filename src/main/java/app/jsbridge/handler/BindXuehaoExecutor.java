/*
 * Takes "xuehao" from the page's JSON and opens the user code check screen with it, inside an
 * "args" bundle.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import com.elnoren.mobile.resource.ui.ValidateUserCodeActivity;

import org.json.JSONObject;

/**
 * Binds the student number the page sends: it opens the code check with it as "inviteCode".
 */
@JsClientName(name = "CLIENT_BIND_XUEHAO")
public class BindXuehaoExecutor extends BaseJsClient {
    public BindXuehaoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String xuehao = new JSONObject(json).optString("xuehao");
            // optString gives an empty string for an absent key, so a page that omits the number
            // causes no action.
            if (xuehao.isEmpty()) {
                return;
            }
            // The value travels nested: the bundle sits under "args", and the number sits under
            // "inviteCode" inside it.
            Bundle args = new Bundle();
            args.putString("inviteCode", xuehao);
            Intent intent = new Intent(activity, ValidateUserCodeActivity.class);
            intent.putExtra("args", args);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Malformed JSON is logged, and nothing opens.
            e.printStackTrace();
        }
    }
}
