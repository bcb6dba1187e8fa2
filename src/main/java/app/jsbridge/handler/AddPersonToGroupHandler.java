/*
 * Handles a page request to join a group chat by its code. It reads groupId from the JSON, asks
 * GroupChatLauncher to join, and opens the chat screen when the result code is 1. Once the
 * callback runs with a live page, or when parsing or validation fails, a JSON event with "result"
 * is posted back to the page under this handler's client name.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.chat.group.GroupChatLauncher;
import app.common.task.TaskCallback2;
import app.common.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class AddPersonToGroupHandler extends BaseJsClient {
    public AddPersonToGroupHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        try {
            JSONObject jsonObj = new JSONObject(jsonParams);
            final String groupId = jsonObj.optString("groupId");
            // optString gives an empty string for a missing key, so an absent groupId also becomes
            // an exception, and the catch below reports result 0 to the page.
            if (StringUtils2.isEmpty(groupId)) {
                throw new Exception("groupId is null");
            } else {
                // The application context is used for the chat intent, which is why
                // FLAG_ACTIVITY_NEW_TASK is added before starting it.
                final Context context = activity.getApplicationContext();
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                GroupChatLauncher launcher = new GroupChatLauncher(activity, selPersonInfo, new TaskCallback2() {
                    @Override
                    public void onPostExecute(Object o) {
                        // The join may finish after the page or its activity is gone; then nothing
                        // is opened and no event is posted.
                        if (webClient == null || getActivity() == null || getActivity().isFinishing())
                            return;
                        TData result = (TData) o;
                        int code = result.getResult();
                        // Only code 1 opens the chat; other codes still reach the page along with
                        // their errorMsg.
                        if (code == 1) {
                            Intent intent = new Intent(context, ChattingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("imGroupName", groupId);
                            context.startActivity(intent);
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("result", result.getResult());
                            jsonObject.put("errorMsg", result.getErrorMsg());
                            webClient.postEvent(getClientName(), jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Starts the join; the outcome arrives later in onPostExecute above.
                launcher.joinGroupByCode(groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            try {
                // The failure path sends only result 0, with no errorMsg key, unlike the callback
                // path.
                jsonObject.put("result", 0);
                webClient.postEvent(getClientName(), jsonObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
