/*
 * Opens the related-groups list for a user named by a page, with a title that depends on who that
 * user is. handle reads puid, realname and sex, and compares the puid with the logged-in account's
 * to choose one of four title strings. It then builds a new Account holding the viewed user's data
 * and passes it with the title to openGroupList. openGroupList launches the generic fragment
 * container with RelatedGroupsFragment named in its extras.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.client.mobile.group.related.RelatedGroupsFragment;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * 打开与TA相关群组
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_GROUPS")
public class OpenAboutUserGroupsExecutor extends BaseJsClient {
    public OpenAboutUserGroupsExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The fragment class name travels in the "fragment" extra. userInfo, addedGroupCount and title
     * are merged into the same Intent extras from one bundle.
     */
    private void openGroupList(Activity activity, int addedGroupsCount, String title, Account userInfo) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", RelatedGroupsFragment.class.getName());
        Bundle argsBundle = new Bundle();
        argsBundle.putParcelable("userInfo", userInfo);
        argsBundle.putInt("addedGroupCount", addedGroupsCount);
        argsBundle.putString("title", title);
        intent.putExtras(argsBundle);
        activity.startActivity(intent);
    }

    /*
     * 打开与TA相关群组
     * 格式
     * {
     * "puid": ...,
     * "realname": ...,
     * "sex": ...
     * }
     * 要点：
     * 1.判断是不是自己的puid。
     * 2.自己的puid 标题文字是“我的相关群组”
     * 不是自己的puid 按性别显示“他的/她的/TA的相关群组”
     */
    @Override
    public void handle(String param) {
        if (StringUtils2.isBlank(param)) return;

        try {
            JSONObject jsonObject = new JSONObject(param);
            int puid = jsonObject.optInt("puid");
            String name = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");

            String puidString = AccountManager.getInstance().getAccount().getPuid();
            // The logged-in puid is a String and the page's puid is an int, so the int is turned
            // into text before comparing. A missing puid becomes "0" and matches only an account
            // whose puid is "0".
            boolean isMyself = StringUtils2.isEqual(puidString, puid + "");
            String title;
            if (isMyself) {
                title = activity.getString(R.string.something_xuexitong_myAddedGroup);
            } else if (sex == 0) {
                // 0：女 1：男
                title = activity.getString(R.string.something_xuexitong_herAddedGroup);
            } else if (sex == 1) {
                title = activity.getString(R.string.something_xuexitong_hisAddedGroup);
            } else {
                // A missing sex reads as 0 and gets the first other-user title. Only values other
                // than 0 and 1, such as 2, reach this fallback.
                title = activity.getString(R.string.something_xuexitong_taAddedGroup);
            }
            // This Account carries the viewed user's puid, name and sex into the fragment; it is
            // not the logged-in account.
            Account account = new Account();
            account.setPuid(puid + "");
            account.setName(name);
            account.setSex(sex);
            openGroupList(activity, 0, title, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
