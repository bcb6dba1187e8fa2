/*
 * Opens the robot assistant screen from the host activity on every call and ignores the message
 * contents.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.robot.RobotActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_OPEN_AIASSISTANT")
public class OpenAiAssistantHandler extends BaseJsClient {

    /**
     * Set in the constructor to the same activity passed to the base class; handle starts the
     * screen from this field.
     */
    public Activity activity;

    public OpenAiAssistantHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity=activity;
    }

    @Override
    public void handle(String message) {
        activity.startActivity(new Intent(activity, RobotActivity.class));
    }
}
