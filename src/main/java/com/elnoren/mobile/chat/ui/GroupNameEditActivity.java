/*
 * Shows a text box with the group's current name and a save button. save trims the text and
 * rejects an empty name with a toast. It then renames the IM group off the main thread and caches
 * the refreshed group through GroupHelper. On success it returns RESULT_OK and closes; on a
 * HyphenateException it shows a failure toast and keeps the screen open.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import app.chat.group.GroupHelper;
import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;

/**
 * Renames the group chat of the "imGroupId" extra; its current name comes in "imGroupName". Save renames the IM
 * group, keeps it and hands back a (non-null) result; Back hands back nothing.
 */
public class GroupNameEditActivity extends BaseActivity {
    public EditText nameEdit;
    public Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setText(getIntent().getStringExtra("imGroupName"));
        root.addView(nameEdit);
        saveButton = new Button(this);
        saveButton.setText("保存");
        // Trimming first means a name made only of spaces counts as empty.
        saveButton.setOnClickListener(v -> save(nameEdit.getText().toString().trim()));
        root.addView(saveButton);
        setContentView(root);
    }

    private void save(final String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "群聊名称不能为空");
            return;
        }
        final String groupId = getIntent().getStringExtra("imGroupId");
        // The IM group calls block, so they run in doInBackground, and onPostExecute returns to
        // the main thread to touch the UI. THREAD_POOL_EXECUTOR lets the task run without waiting
        // behind other serial AsyncTasks.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().changeGroupName(groupId, name);
                    // Reads the group again after renaming so that the cached copy carries the new
                    // name.
                    GroupHelper.cacheGroup(EMClient.getInstance().groupManager().getGroup(groupId));
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean renamed) {
                if (renamed) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    ToastUtils.show(GroupNameEditActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
