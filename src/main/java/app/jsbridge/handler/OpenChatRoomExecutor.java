/*
 * Reads a group id from the page and starts the chat activity with it under the imGroupName extra.
 * The page gets no answer.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the group chat of a chat room ({"groupId": ...}); without an id nothing opens.
 */
@JsClientName(name = "CLIENT_OPEN_CHATROOM")
public class OpenChatRoomExecutor extends BaseJsClient {
    public OpenChatRoomExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String groupId = new JSONObject(json).optString("groupId");
            // isBlank rejects empty and whitespace-only ids, including a missing key, which
            // optString turns into an empty string.
            if (!StringUtils2.isBlank(groupId)) {
                startActivity2(new Intent(activity, ChattingActivity.class).putExtra("imGroupName", groupId));
            }
        } catch (JSONException e) {
            // Invalid JSON is only logged and nothing opens.
            e.printStackTrace();
        }
    }
}
