/*
 * Lets a web page pick chats. A non-empty JSON message opens the chat-group list in choice mode
 * for a result, and the chosen conversations come back through onActivityResult. A selection of
 * more than ten is rejected with a toast; otherwise it is serialized and sent to the page with
 * triggerEvent.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.fanzhou.ui.WebClient;

import app.mobile.main.common.AppConstants;
import app.jsbridge.JsClientName;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_SELECT_CHAT")
public class SelectChatHandler extends BaseJsClient {
    /**
     * 打开聊天选择
     */
    public static final int REQUEST_SELECT_CHAT = 35216;

    public SelectChatHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openChatSelector(String message) {
        try {
            // Invalid JSON is printed, and no selector opens.
            JSONObject jsonObject = new JSONObject(message);
            int maxSelectLimitCount = jsonObject.optInt("maxSelectLimitCount");

            Intent intent = new Intent(activity, MyChatGroupsActivity.class);
            intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_SELECT_CHAT);
            intent.putExtra("choiceModel", true);
            startForResult(intent, REQUEST_SELECT_CHAT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for REQUEST_SELECT_CHAT that carry data are handled; a cancelled
        // picker sends nothing to the page.
        if (requestCode == REQUEST_SELECT_CHAT && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ConversationInfo> selectedInfo = data.getParcelableArrayListExtra("selectedItems");
            // A missing list counts as 0, which passes the limit check, and returnSelectedChats
            // then ignores the null. With 11 chats the toast shows and nothing is sent.
            int selectCount = selectedInfo == null ? 0 : selectedInfo.size();

            if (selectCount > 10) {
                ToastUtils.show(activity, "选择群聊数最多为10");
                return;
            }

            returnSelectedChats(selectedInfo);
        }
    }

    @Override
    public void handle(String message) {
        if (StringUtils2.isEmpty(message)) {
            return;
        }

        openChatSelector(message);
    }

    public void returnSelectedChats(ArrayList<ConversationInfo> chats) {
        if (chats == null) return;

        try {
            String selectInfo = JsonParser.getInstance().toJson(chats);
            JSONObject jsonObject = new JSONObject();
            // The serialized list is put as a string value, so the page receives selectInfo as
            // JSON text inside the payload, not as a nested array.
            jsonObject.put("selectInfo", selectInfo);
            triggerEvent(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
