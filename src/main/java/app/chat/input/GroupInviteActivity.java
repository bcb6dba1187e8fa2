/*
 * Builds its layout in code and asks the server for the group's invite code in the background.
 * Once the code arrives, the screen shows it and enables a button that shares it as plain text.
 * codeView, sendButton and inviteCode are shared between onCreate, the request callback and the
 * click handler.
 */
package app.chat.input;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMGroup;

import org.json.JSONException;

import java.util.Collections;

import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.common.task.InviteCodeRequestTask;
import app.common.task.TaskCallback2;
import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;

/**
 * The invite code of a group chat (the "imGroupId" extra): the server gives the group's code, the
 * screen shows it, and "send" hands the code on through the phone's share sheet.
 */
public class GroupInviteActivity extends BaseActivity {
    public TextView codeView;
    public Button sendButton;
    public String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeView = new TextView(this);
        codeView.setText("正在获取邀请码…");
        root.addView(codeView);
        sendButton = new Button(this);
        sendButton.setText("发送邀请码");
        // The button is only enabled in the callback after inviteCode is stored, so the shared
        // text never carries a null code.
        sendButton.setEnabled(false);
        // createChooser asks the user to pick the receiving app each time instead of using a
        // default.
        sendButton.setOnClickListener(v -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "邀请你加入群聊，邀请码：" + inviteCode), null)));
        root.addView(sendButton);
        setContentView(root);
        // The group is looked up from the imGroupId extra before the request is built.
        requestCode(GroupHelper.getGroup(getIntent().getStringExtra("imGroupId")));
    }

    private void requestCode(EMGroup group) {
        String url;
        try {
            url = ApiUrls.buildInviteCodeUrl(group.getGroupId(), GroupInfoManager.getInstance(this).buildGroupCodeParam(group),
                    Collections.singletonList(AccountManager.getInstance().getAccount().getPic()), 0);
        } catch (JSONException e) {
            // If the parameters cannot be built as JSON, no request is made. The screen then keeps
            // its loading text with the button off.
            return;
        }
        // Run on the thread pool so the request does not queue behind other AsyncTasks on the
        // serial executor.
        new InviteCodeRequestTask<>(this, url, ImInviteCodeInfo.class, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                TData<ImInviteCodeInfo> data = (TData<ImInviteCodeInfo>) result;
                // A missing result, body or code shows the failure text and leaves the button
                // disabled.
                if (data == null || data.getData() == null || data.getData().getInviteCode() == null) {
                    codeView.setText("获取邀请码失败");
                    return;
                }
                inviteCode = data.getData().getInviteCode();
                codeView.setText(inviteCode);
                sendButton.setEnabled(true);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
