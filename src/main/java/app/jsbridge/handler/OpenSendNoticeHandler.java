/*
 * Opens the notice screens for the page. With showType 1 it starts the notice list in send-notice
 * mode and stops. Otherwise it starts the notice editor, prefilled with recipients taken from uids
 * and subjects taken from subject.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.mobile.main.common.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * app 打开发布新通知功能
 *
 */
@JsClientName(name = "CLIENT_OPEN_SEND_NOTICE")
public class OpenSendNoticeHandler extends BaseJsClient {


    public OpenSendNoticeHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String data) {

        // The editor intent is built first, so a parse failure still opens an empty editor in
        // send-notice mode at the end.
        Intent i = new Intent(activity, CreateNoticeEditorActivity.class);
        try {
            JSONObject obj = new JSONObject(data);
            int showType = obj.optInt("showType");
            int sendType = obj.optInt("send_type");
            // send_type is copied before the showType check but only reaches the editor; the list
            // intent replaces this intent and sets send_type to 0.
            i.putExtra("send_type", sendType);
            if (showType == 1) {//显示通知列表
                i = new Intent(activity, NoticeListActivity.class);
                i.putExtra(AppConstants.KEY_MODE, AppConstants.MODE_SEND_NOTICE);
                i.putExtra("showType", 1);
                i.putExtra("send_type", 0);
                activity.startActivity(i);
                return;
            }
            JSONArray childObjList = obj.optJSONArray("uids");

            // Each uids entry supplies a uid and a name; for example, [{"uid":"7","name":"A"}]
            // puts one person into selPersonInfo. A non-object entry makes optJSONObject return
            // null, and the exception that follows is caught, so the remaining extras are left
            // unset.
            if (childObjList != null && childObjList.length() > 0) {
                SelPersonInfo selItem = new SelPersonInfo();
                for (int j = 0; j < childObjList.length(); j++) {
                    JSONObject jo = childObjList.optJSONObject(j);
                    ContactPersonInfo oi = new ContactPersonInfo();
                    oi.setUid(jo.optString("uid"));
                    oi.setName(jo.optString("name"));
                    selItem.addItem(oi);
                }
                i.putExtra("selPersonInfo", selItem);
            }

            JSONArray subjects = obj.optJSONArray("subject");
            if (subjects != null && subjects.length() > 0) {
                ArrayList<ContactPersonInfo> listInfo = new ArrayList<>();
                for (int j = 0; j < subjects.length(); j++) {
                    JSONObject jo = subjects.optJSONObject(j);
                    // Subjects reuse ContactPersonInfo, with each subject's id stored as its uid.
                    ContactPersonInfo oi = new ContactPersonInfo();
                    oi.setUid(jo.optString("id"));
                    oi.setName(jo.optString("name"));
                    listInfo.add(oi);
                }
                i.putParcelableArrayListExtra("selSubjectItems", listInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the mode is set and the editor starts whether or not the
        // JSON parsed.
        i.putExtra(AppConstants.KEY_MODE, AppConstants.MODE_SEND_NOTICE);
        activity.startActivity(i);
    }
}
