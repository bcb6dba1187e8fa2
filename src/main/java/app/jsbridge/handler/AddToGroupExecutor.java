package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import com.elnoren.mobile.chat.ui.ChattingActivity;

import org.json.JSONObject;

/**
 * Opens the chat of the IM group that the page names, where the user joins it; answers the page
 * {"result":1} when it opens and {"result":0} without a groupId.
 */
@JsClientName(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupExecutor extends BaseJsClient {
    public AddToGroupExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String groupId = new JSONObject(json).optString("groupId");
            if (groupId.isEmpty()) {
                triggerEvent("{\"result\":0}");
                return;
            }
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imGroupName", groupId);
            activity.startActivity(intent);
            triggerEvent("{\"result\":1}");
        } catch (Exception e) {
            e.printStackTrace();
            triggerEvent("{\"result\":0}");
        }
    }
}
