/*
 * Passes the page's JSON untouched to the projector settings screen.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import com.elnoren.mobile.projector.classscreenprojector.ProjectorSettingActivity;

/**
 * Opens the projector settings to start projecting what the page sends, handed on as "data".
 */
@JsClientName(name = "CLIENT_BEGIN_PROJECTOR")
public class BeginProjectorExecutor extends BaseJsClient {
    public BeginProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // The JSON isn't read or checked here, so even a malformed string opens the screen and
        // arrives as the string extra "data".
        Intent intent = new Intent(activity, ProjectorSettingActivity.class);
        intent.putExtra("data", json);
        activity.startActivity(intent);
    }
}
