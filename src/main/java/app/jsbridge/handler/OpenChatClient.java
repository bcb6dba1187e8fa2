/*
 * Opens the chat screen for a group or a person named in the page's JSON. groupId takes precedence
 * over personId. Nothing opens when data is empty, both ids are blank, or parsing fails.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_CHAT")
public class OpenChatClient extends BaseJsClient {

    public OpenChatClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        openChat(data);
    }

    private void openChat(String data) {
        if (StringUtils2.isEmpty(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String imGroupName = jsonObject.optString("groupId");
            String imUsername = jsonObject.optString("personId");
            Intent intent = new Intent(getActivity(), ChattingActivity.class);
            // Only one extra is ever set, so ChattingActivity receives either imGroupName or
            // imUsername. For example, {"groupId":"g1","personId":"p1"} opens group g1.
            if (!StringUtils2.isBlank(imGroupName)) {
                intent.putExtra("imGroupName", imGroupName);
            } else if (!StringUtils2.isBlank(imUsername)) {
                intent.putExtra("imUsername", imUsername);
            } else {
                return;
            }
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
