/*
 * Opens the notice detail screen for a notice id sent by the page as JSON, passing the id and
 * class id as the noticeId and clazzId extras.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_NOTICE_BYID")
public class OpenNoticeById extends BaseJsClient {
    public OpenNoticeById(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    /***
     * 根据通知ID进入指定通知查看页
     */
    private void openNoticeById(String jsonParams) {
        // Empty input returns without parsing.
        if (TextUtils.isEmpty(jsonParams)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // optInt gives 0 for a missing or non-numeric key. Without a NoticeID nothing opens,
            // while a missing ClazzId is sent as 0.
            int NoticeID = jsonObject.optInt("NoticeID");
            int ClazzId = jsonObject.optInt("ClazzId");
            if (NoticeID == 0) {
                return;
            }
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            intent.putExtra("noticeId", NoticeID);
            intent.putExtra("clazzId", ClazzId);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String s) {
        openNoticeById(s);
    }
}
