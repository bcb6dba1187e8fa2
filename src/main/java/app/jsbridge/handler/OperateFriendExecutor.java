/*
 * Starts the friend validation screen for a result and reports the screen's result code back to
 * the page as a status.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a user as a friend, or removes a friend ({"puid": ..., "isFriend": 1}), and answers the
 * page whether the server agreed ({"status": 1}) or not ({"status": 0}).
 */
@JsClientName(name = "CLIENT_OPERATE_FRIEND")
public class OperateFriendExecutor extends BaseJsClient {
    /**
     * Request code under which the validation screen is started; onActivityResult does not check
     * it.
     */
    public static final int REQUEST_OPERATE_FRIEND = 0xff61;

    public OperateFriendExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String puid = jsonObject.optString("puid");
            if (!StringUtils2.isBlank(puid)) {
                // "isFriend" becomes a boolean extra: 1 gives true, and any other value or a
                // missing key gives false. A blank puid starts nothing, so the page never gets an
                // answer.
                startForResult(new Intent(activity, ValidateFriendActivity.class).putExtra("puid", puid)
                        .putExtra("isFriend", jsonObject.optInt("isFriend") == 1), REQUEST_OPERATE_FRIEND);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK, a back press included, is reported as status 0.
        triggerEvent("{\"status\":" + (resultCode == Activity.RESULT_OK ? 1 : 0) + "}");
    }
}
