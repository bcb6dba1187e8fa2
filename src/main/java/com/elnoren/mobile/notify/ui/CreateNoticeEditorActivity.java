package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import app.common.task.SimpleTaskCallback;
import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;
import app.notice.detail.NoticeEditorFragment;
import editor.EditorEvent;
import notice.draft.NoticeUploadTask;

/**
 * Writes a notice in the notice editor, to the persons handed in "selPersonInfo" and those added
 * there, and publishes it.
 */
public class CreateNoticeEditorActivity extends BaseActivity {

    private NoticeEditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        editorFragment = new NoticeEditorFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_notice_editor, editorFragment).commitNow();
        findViewById(R.id.btn_notice_send).setOnClickListener(v -> publish());
    }

    /** The editor's view stands now: it shows the persons handed in. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SelPersonInfo receivers = getIntent().getParcelableExtra("selPersonInfo");
        if (receivers != null) {
            editorFragment.onRecipientSelected(receivers);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(editorFragment);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(editorFragment);
        super.onStop();
    }

    /** Reads the content from the editor's page and sends it with the title and receivers. */
    private void publish() {
        editorFragment.editorBridge.getContent(new EditorEvent() {
            @Override
            public void onValue(String content) {
                upload(editorFragment.getTitleText(), content);
            }
        });
    }

    private void upload(String title, String content) {
        Account account = AccountManager.getInstance().getAccount();
        StringBuilder uids = new StringBuilder();
        for (ContactPersonInfo person : editorFragment.receiver.toReceiver.getSelPersonInfo().list_person) {
            uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
        }
        NoticeUploadParam param = new NoticeUploadParam();
        param.setUid(account.getUid());
        param.setPuid(account.getPuid());
        param.setTouids(uids.toString());
        param.setToccList(editorFragment.receiver.duplicateReceiver.getSelPersonInfo().list_person);
        param.setTitle(title);
        param.setContent(content);
        param.setUuid(UUID.randomUUID().toString());
        NoticeUploadTask task = new NoticeUploadTask();
        task.setCallback(new SimpleTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (sent((String) result)) {
                    ToastUtils.show(CreateNoticeEditorActivity.this, R.string.notice_sent);
                    finish();
                } else {
                    ToastUtils.show(CreateNoticeEditorActivity.this, R.string.notice_send_failed);
                }
            }
        });
        task.execute(param);
    }

    /** Whether the server's answer says the notice was published. */
    private static boolean sent(String answer) {
        try {
            return !TextUtils.isEmpty(answer) && new JSONObject(answer).optBoolean("result");
        } catch (JSONException e) {
            return false;
        }
    }
}
