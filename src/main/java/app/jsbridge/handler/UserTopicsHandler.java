/*
 * Opens a user's topics screen from the page. handle reads puid, realname and sex and chooses a
 * title: first by whether the puid is the signed-in user, otherwise by sex. openTopics then builds
 * a bundle with puid, gender, a display name, a fixed tag and the title, and launches
 * UserTopicsFragment through ActivityLauncher.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.contacts.sync.FocusManager;
import app.common.app.ActivityLauncher;
import app.note.detail.UserTopicsFragment;
import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_TOPICS")
public class UserTopicsHandler extends BaseJsClient {
    public UserTopicsHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    private void openTopics(Activity context, String title, String puid, String realname, int gender) {
        Bundle bundle = new Bundle();
        // An empty puid launches nothing.
        if (TextUtils.isEmpty(puid))
            return;
        bundle.putString("puid", puid);
        bundle.putInt("gender", gender);
        // The display name comes from FocusManager, given the puid and the page's realname.
        bundle.putString("aboutUserName", FocusManager.getInstance(context).getDisplayName(puid, realname));
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        ActivityLauncher.launch(context, UserTopicsFragment.class, bundle, true);
    }

    @Override
    public void handle(String jsonParams) {
        if (StringUtils2.isEmpty(jsonParams)) return;
        try {
            JSONObject jsonObj = new JSONObject(jsonParams);
            int puid = jsonObj.optInt("puid");
            String realname = jsonObj.optString("realname");
            int sex = jsonObj.optInt("sex");
            String uid = AccountManager.getInstance().getAccount().getPuid();
            String title;
            // A matching puid wins over sex; for example, another user with sex 2 gets the
            // js_xuexitong_taTopic title.
            if (StringUtils2.isEqual(uid, "" + puid)) {
                title = activity.getString(R.string.js_xuexitong_myTopic);
            } else if (sex == 0) {
                title = activity.getString(R.string.js_xuexitong_herTopic);
            } else if (sex == 1) {
                title = activity.getString(R.string.js_xuexitong_hisTopic);
            } else {
                title = activity.getString(R.string.js_xuexitong_taTopic);
            }
            // sex is passed on unchanged as gender.
            openTopics(activity, title, "" + puid, realname, sex);
        } catch (Exception e) {
            // Parse or account errors are printed and nothing opens.
            e.printStackTrace();
        }
    }
}
