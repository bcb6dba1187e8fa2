/*
 * Turns the page's courseChatInfo object into a ChatCourseInfo through JsonParser and opens the
 * course chat screen with it. The chat id is also passed as the group name. A positive
 * loadTimestamp is passed as the first message time.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.fanzhou.ui.WebClient;

import app.mobile.main.common.AppConstants;
import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;
import app.common.json.JsonParser;

import org.json.JSONObject;

/**
 * 跳转群聊
 */
@JsClientName(name = "CLIENT_OPEN_COURSE_CHAT")
public class OpenCourseChatClient extends BaseJsClient {

    public OpenCourseChatClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String message) {
        // Blank input returns here. So do a missing courseChatInfo object and a parse that yields
        // null, and none of these opens anything.
        if (StringUtils2.isBlank(message))
            return;
        try {
            JSONObject resultObj = new JSONObject(message);
            JSONObject jsonObject = resultObj.optJSONObject("courseChatInfo");
            ChatCourseInfo courseInfo = null;
            if (jsonObject != null) {
                courseInfo = JsonParser.getInstance().fromJson(jsonObject.toString(), ChatCourseInfo.class);
            }
            if (courseInfo == null)
                return;
            Intent intent = new Intent(getActivity(), CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", courseInfo);
            intent.putExtra("imGroupName", courseInfo.getChatid());
            // A missing key reads as 0. Zero or negative values leave the extra out: a value of 5
            // is added, 0 is not.
            long firstMsgTime = resultObj.optLong("loadTimestamp", 0);
            if (firstMsgTime > 0) {
                intent.putExtra("firstMsgTime", firstMsgTime);
            }
            // Tags the chat screen as opened from the web client.
            intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_WEB_CLIENT);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
