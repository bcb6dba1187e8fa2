package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import app.common.task.SimpleTaskCallback;
import app.common.util.ToastUtils;
import notice.draft.NoticeUploadTask;

/**
 * Writes a notice to the persons handed in "selPersonInfo" and publishes it.
 */
public class CreateNoticeEditorActivity extends Activity {

    private SelPersonInfo receivers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        receivers = getIntent().getParcelableExtra("selPersonInfo");
        findViewById(R.id.btn_notice_send).setOnClickListener(v -> publish());
    }

    private void publish() {
        Account account = AccountManager.getInstance().getAccount();
        StringBuilder uids = new StringBuilder();
        if (receivers != null) {
            for (ContactPersonInfo person : receivers.list_person) {
                uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
            }
        }
        NoticeUploadParam param = new NoticeUploadParam();
        param.setUid(account.getUid());
        param.setPuid(account.getPuid());
        param.setTouids(uids.toString());
        param.setTitle(((EditText) findViewById(R.id.et_notice_title)).getText().toString());
        param.setContent(((EditText) findViewById(R.id.et_notice_content)).getText().toString());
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
