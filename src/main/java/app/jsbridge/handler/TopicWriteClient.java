/*
 * Opens the topic editor for a group at the page's request and sends the new topic back to the
 * page. handle checks posting permission first, then builds a Group from "GroupId" and
 * "Groupbbsid". It passes that group to the editor, together with the input type, flag info and
 * hint text, in an "args" bundle and starts it for REQUEST_CODE_NEW_TOPIC. onActivityResult reads
 * "NewTopicJson" from the returned "args" bundle and posts {"jsonResult": topic} to the page under
 * this client's name.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;
import app.mobile.main.permission.PermissionChecker;

import org.json.JSONObject;

/**
 * 写话题
 */
@JsClientName(name = "CLIENT_WRITE_TOPIC")
public class TopicWriteClient extends BaseJsClient {

    public static final int REQUEST_CODE_NEW_TOPIC = 0xFF89;

    public TopicWriteClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each nested check ends silently: missing data, a missing bundle or empty topic JSON
        // means the page gets no event.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_NEW_TOPIC) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    String strTopic = bundle.getString("NewTopicJson");
                    if (!StringUtils2.isEmpty(strTopic)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The topic JSON is stored as a string value, so the page receives it
                            // escaped inside jsonResult rather than as a nested object.
                            jsonObject.put("jsonResult", strTopic);

                            webClient.postEvent(getClientName(), jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            //判断发贴权限
            if (!PermissionChecker.check(activity, false)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(params);
            int inputType = jsonObject.optInt("inputType");
            String GroupId = jsonObject.optString("GroupId");
            String Groupbbsid = jsonObject.optString("Groupbbsid");
            String flagInfo = jsonObject.optString("flagInfo");
            String hintText = jsonObject.optString("hintText");
            // Only the id and bbsid are set on the group; its other fields keep their defaults.
            Group group = new Group();
            group.setId(GroupId);
            group.setBbsid(Groupbbsid);
            Intent intent = new Intent(activity, TopicEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("inputType", inputType);
            bundle.putParcelable("group", group);
            bundle.putString("flagInfo", flagInfo);
            bundle.putString("hintText", hintText);
            intent.putExtra("args", bundle);
            getActivity().startActivityForResult(intent, REQUEST_CODE_NEW_TOPIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
