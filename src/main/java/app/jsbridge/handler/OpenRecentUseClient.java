/*
 * Opens the recent-records screen, passing the page's showCommonUsed integer as its type. optInt
 * turns a missing or non-numeric value into 0, and unparsable JSON opens nothing.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_RECENT_USE")
public class OpenRecentUseClient extends BaseJsClient {

    /**
     * The constructor's activity, used as the context that starts RecentRecordActivity.
     */
    public Activity activity;

    public OpenRecentUseClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void handle(String data) {

        try {
            JSONObject jsonObj = new JSONObject(data);
            int showCommonUsed = jsonObj.optInt("showCommonUsed");
            openRecentRecords(showCommonUsed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开最近使用功能
     */
    private void openRecentRecords(int type) {
        RecentRecordActivity.start(activity, type);
    }
}
