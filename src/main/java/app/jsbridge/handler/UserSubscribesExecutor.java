/*
 * Starts ResourceActivity from the bridge's activity whenever the page asks; the JSON is ignored
 * and no answer is sent back.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.resource.ResourceActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the user's subscribed resources.
 */
@JsClientName(name = "CLIENT_USER_SUBSCRIBES")
public class UserSubscribesExecutor extends BaseJsClient {

    public UserSubscribesExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // No extras are put on the intent, so nothing from the page reaches ResourceActivity.
        activity.startActivity(new Intent(activity, ResourceActivity.class));
    }
}
