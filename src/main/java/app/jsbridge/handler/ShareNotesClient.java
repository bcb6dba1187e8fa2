/*
 * Opens UserTopicsFragment listing a user's shared notes, with a title chosen from the page's puid
 * and sex. handle picks the title string, and openShareNotes fills the bundle and launches the
 * fragment through ActivityLauncher.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.common.app.ActivityLauncher;
import app.contacts.sync.FocusManager;
import app.jsbridge.JsClientName;
import app.note.detail.UserTopicsFragment;

import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 打开用户分享的笔记
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_SHARENOTES")
public class ShareNotesClient extends BaseJsClient {

    public ShareNotesClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 打开笔记列表
     */
    private void openShareNotes(Activity activity, String noteTitle, String uid, String uname, int sex) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        bundle.putString("puid", uid);
        bundle.putInt("gender", sex);
        String userName = FocusManager.getInstance(activity).getDisplayName(uid, uname);
        bundle.putString("aboutUserName", userName);
        bundle.putString("tag", "note_topic");
        bundle.putString("title", noteTitle);
        ActivityLauncher.launch(activity, UserTopicsFragment.class, bundle, true);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // puid is read as an int and compared with the account's puid as a string, so 123
            // becomes "123".
            int puid = jsonObject.optInt("puid");
            String uname = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");// 性别，0：女，1：男
            String title = "";
            // The current user's own puid gets the my-notes title first; otherwise sex 0 picks the
            // her title, 1 the his title and any other value the remaining one. For example puid
            // 42 of another user with sex 1 gets js_xuexitong_hisnote.
            if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.js_xuexitong_mynote);
            } else if (sex == 0) {
                title = activity.getString(R.string.js_xuexitong_hernote);
            } else if (sex == 1) {
                title = activity.getString(R.string.js_xuexitong_hisnote);
            } else {
                title = activity.getString(R.string.js_xuexitong_himnote);
            }
            openShareNotes(activity, title, puid + "", uname, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
