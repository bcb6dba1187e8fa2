/*
 * Opens the notice list screen from page JSON. It copies the two notice type numbers and a course
 * id into the intent's extras and marks the launch as coming from the notice list.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.fanzhou.ui.WebClient;

import app.mobile.main.common.AppConstants;
import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_NOTICE_LIST")
public class OpenNoticeList extends BaseJsClient {

    public Activity activity;

    public OpenNoticeList(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void handle(String s) {
        try {
            // Any failure, including null or malformed JSON, is caught and only logged, so no
            // screen opens.
            JSONObject jsonObject = new JSONObject(s);
            int notice_type = jsonObject.optInt("notice_type");
            int noticelist_type = jsonObject.optInt("noticelist_type");
            // The key couseId is read first, and courseId only when that is empty. Whichever is
            // found is stored as courseId, and "" is stored when neither is present.
            String couseId = jsonObject.optString("couseId");
            if (TextUtils.isEmpty(couseId)) {
                couseId = jsonObject.optString("courseId");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("notice_type", notice_type);
            bundle.putInt("noticelist_type", noticelist_type);
            bundle.putString("courseId", couseId);

            Intent intent = new Intent(activity, NoticeListActivity.class);
            intent.putExtras(bundle);
            intent.putExtra(AppConstants.EXTRA_FROM, AppConstants.FROM_NOTICE_LIST);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
