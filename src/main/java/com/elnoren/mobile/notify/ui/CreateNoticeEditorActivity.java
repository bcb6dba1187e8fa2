/*
 * Hosts a NoticeEditorFragment and acts as its go-between. The fragment's events arrive on the
 * EventBus while the screen is started, and the contact picker's answers are fed back into its to
 * and cc lines. Sending runs in three steps. publish asks the editor page for its content, upload
 * builds the request from the fragment's title, receivers and attachments, and the task's callback
 * closes the screen only when the server's answer confirms the send.
 */
package com.elnoren.mobile.notify.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

import app.base.mobile.notice.event.NoticeEditorEvent;
import app.common.task.SimpleTaskCallback;
import app.common.util.ToastUtils;
import app.contacts.sync.ContactsRepository;
import app.core.ui.base.BaseActivity;
import app.mobile.main.common.AppConstants;
import app.notice.detail.NoticeEditorFragment;
import editor.EditorEvent;
import notice.draft.NoticeUploadTask;

/**
 * Writes a notice in the notice editor, to the persons handed in "selPersonInfo" and those added
 * there, and publishes it.
 */
public class CreateNoticeEditorActivity extends BaseActivity {

    /** The attachments the editor puts into a notice, as "more" lists them. */
    private static final int[] ATTACHMENTS = {R.string.attach_picture, R.string.attach_aubum, R.string.attach_video,
            R.string.attach_qa, R.string.attach_sign_in, R.string.attach_preemptive_answer, R.string.attach_grade,
            R.string.attach_live, R.string.attach_red_packet};

    private NoticeEditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        editorFragment = new NoticeEditorFragment();
        // The fragment gets all of this screen's extras, selPersonInfo included.
        editorFragment.setArguments(getIntent().getExtras());
        // commitNow adds the fragment at once, so editorFragment is attached before onPostCreate
        // and onStart use it.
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
        // Registering in onStart and unregistering in onStop means events are taken only while the
        // screen is visible. The calls must stay paired, since EventBus refuses a second register
        // of the same object.
        EventBus.getDefault().register(editorFragment);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(editorFragment);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The editor's add buttons, 0 for the to line and 1 for the cc line, open the contact picker;
     * its panel's "select" (2) attaches a picture and "more" (3) lists the attachments to choose.
     */
    @Subscribe
    public void onEditorEvent(NoticeEditorEvent event) {
        if (event.getType() == 0 || event.getType() == 1) {
            // Empties the shared selection before the picker opens. onActivityResult reads this
            // selection back when the result holds no list.
            ContactsRepository.setSelectedItems(new ArrayList<ContactPersonInfo>());
            // The event type doubles as the request code, so 0 or 1 comes back to onActivityResult
            // and names the line to fill.
            startActivityForResult(new Intent(this, AddGroupMemberActivity.class).putExtra("onlyChoicePerson", true)
                    .putExtra(AppConstants.KEY_CHOOSE_TYPE, AppConstants.CHOOSE_TYPE_PERSON)
                    .putExtra(AppConstants.KEY_MODE, AppConstants.CHOOSE_MODE_MULTIPLE), event.getType());
        } else if (event.getType() == 2) {
            editorFragment.onAttachSelected(R.string.attach_picture, false);
        } else if (event.getType() == 3) {
            // The names keep the order of ATTACHMENTS, so the index the dialog returns picks the
            // matching string id. A new attachment needs to be added only to the array.
            String[] names = new String[ATTACHMENTS.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = getString(ATTACHMENTS[i]);
            }
            new AlertDialog.Builder(this).setItems(names, (dialog, which) -> editorFragment.onAttachSelected(ATTACHMENTS[which], true)).show();
        }
    }

    /** The persons chosen in the contact picker join the to (request 0) or cc (request 1) line. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the fragment first, including those with request codes other than 0
        // and 1, which this method then leaves alone.
        editorFragment.onActivityResult(requestCode, resultCode, data);
        if (requestCode > 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<ContactPersonInfo> chosen = data.getParcelableArrayListExtra("selectedItems");
        if (chosen == null) {
            chosen = ContactsRepository.loadSelectedItems(true);
        }
        // The chosen persons are appended to the line's SelPersonInfo, which is then handed back
        // to the fragment to show.
        SelPersonInfo line = (requestCode == 0 ? editorFragment.receiver.toReceiver
                : editorFragment.receiver.duplicateReceiver).getSelPersonInfo();
        line.list_person.addAll(chosen);
        if (requestCode == 0) {
            editorFragment.onRecipientSelected(line);
        } else {
            editorFragment.onDuplicateSelected(line);
        }
    }

    /** Reads the content from the editor's page and sends it with the title and receivers. */
    private void publish() {
        // getContent answers through a callback, so upload runs later, and the title is read only
        // at that point.
        editorFragment.editorBridge.getContent(new EditorEvent() {
            @Override
            public void onValue(String content) {
                upload(editorFragment.getTitleText(), content);
            }
        });
    }

    private void upload(String title, String content) {
        Account account = AccountManager.getInstance().getAccount();
        // Joins the to line's ids with commas. For example, a person with uid 7 and no puid plus a
        // person with uid 9 and puid 3 give touids "7,9" and topuids "3". Persons without a puid
        // are left out of the second list, so the two lists need not line up index by index.
        StringBuilder uids = new StringBuilder();
        StringBuilder puids = new StringBuilder();
        for (ContactPersonInfo person : editorFragment.receiver.toReceiver.getSelPersonInfo().list_person) {
            uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
            if (!TextUtils.isEmpty(person.getPuid())) {
                puids.append(puids.length() > 0 ? "," : "").append(person.getPuid());
            }
        }
        NoticeUploadParam param = new NoticeUploadParam();
        param.setUid(account.getUid());
        param.setPuid(account.getPuid());
        param.setTouids(uids.toString());
        param.setTopuids(puids.toString());
        // The cc line is sent as the list of persons itself, not as joined ids.
        param.setToccList(editorFragment.receiver.duplicateReceiver.getSelPersonInfo().list_person);
        param.setTitle(title);
        param.setContent(content);
        param.setAttachments(editorFragment.editorData.getAttachmentListStr());
        param.setUuid(UUID.randomUUID().toString());
        NoticeUploadTask task = new NoticeUploadTask();
        task.setCallback(new SimpleTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Only a confirmed answer closes the screen. On failure the screen stays open with
                // the content kept, so the user can send again.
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
            // An answer of {"result":true} gives true. An empty answer, a missing or false result,
            // or text that isn't JSON gives false.
            return !TextUtils.isEmpty(answer) && new JSONObject(answer).optBoolean("result");
        } catch (JSONException e) {
            return false;
        }
    }
}
