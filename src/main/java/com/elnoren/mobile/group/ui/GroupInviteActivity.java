/*
 * Sends a group invitation for the selected contacts and departments with an editable message. The
 * group and departments come from the intent's "args" bundle, and the contacts from
 * ContactsRepository. buildInviteParams turns them into form fields, and sendInvite runs them
 * through a DataLoader under REQUEST_INVITE_LOADER. The loader's background listener maps the
 * parsed response to a status and message. InviteLoaderCallbacks then either closes with RESULT_OK
 * or offers a retry dialog that calls sendInvite again.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.contacts.sync.ContactsRepository;
import app.core.ui.base.BaseActivity;
import common.util.NetworkUtils2;
import app.net.ApiUrls;
import app.note.upload.ResponseParser;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupInviteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single loader id shared by sendInvite, onLoadFinished and the retry path.
     */
    public static final int REQUEST_INVITE_LOADER = 65299;

    public Group group;
    public ArrayList<ContactPersonInfo> contacts;
    public ArrayList<ContactsDepartmentInfo> departments;
    // 1: the contacts are sent by phone number and name instead of uid
    public int memberSource = 0;

    public LoaderManager loaderManager;
    /**
     * Holds this activity for the loader callbacks and listeners.
     */
    public Activity activity;

    public Button backButton;
    public TextView titleView;
    public Button sendButton;
    public EditText messageEdit;

    public View waitView;

    private void sendInvite() {
        // initLoader would reuse an existing loader with this id and its old arguments, so the
        // previous one is destroyed to make each send start a fresh request.
        loaderManager.destroyLoader(REQUEST_INVITE_LOADER);

        HashMap<String, String> fieldsMap = buildInviteParams();
        if (fieldsMap == null) {
            return;
        }

        ((TextView) waitView.findViewById(R.id.tvLoading)).setText("正在发送请稍候…");
        waitView.setVisibility(View.VISIBLE);


        String groupapi = ApiUrls.getGroupInviteUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", groupapi);
        args.putSerializable("fieldsMap", fieldsMap);

        loaderManager.initLoader(REQUEST_INVITE_LOADER, args, new InviteLoaderCallbacks(activity));
    }

    /**
     * The lists start empty even without arguments, so buildInviteParams can always iterate them;
     * group and memberSource are read only when "args" exists.
     */
    private void readArguments() {
        Bundle args = getIntent().getBundleExtra("args");

        contacts = new ArrayList<>();
        departments = new ArrayList<>();
        if (args != null) {
            group = args.getParcelable("groupInfo");
            // Contacts are taken from the stored selection rather than from the intent.
            ArrayList<ContactPersonInfo> list = ContactsRepository.loadSelectedItems(true);
            if (list != null && !list.isEmpty()) {
                contacts.addAll(list);
            }
            ArrayList<ContactsDepartmentInfo> deptList = args.getParcelableArrayList("selectedDept");
            if (deptList != null && !deptList.isEmpty()) {
                departments.addAll(deptList);
            }

            memberSource = args.getInt("addMemFrom", 0);
        }
    }

    /**
     * Builds comma-separated ids, e.g. contacts with uids 5 and 9 give uids "5,9"; when
     * memberSource is 1 contacts go into eps_name instead, as a JSON array like
     * [{"data":"phone","name":"name"}] and uids stays empty.
     */
    private HashMap<String, String> buildInviteParams() {
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("circleId", group.getId());
        fieldsMap.put("uid", AccountManager.getInstance().getAccount().getUid());

        String uids = "";
        String eps_name = "";
        String select_department = "";
        StringBuilder uidBuilder = new StringBuilder();
        StringBuilder deptIdBuilder = new StringBuilder();
        StringBuilder epsBuilder = new StringBuilder();
        epsBuilder.append("[");
        if (contacts != null && !contacts.isEmpty()) {
            for (ContactPersonInfo p : contacts) {
                if (memberSource == 1) {
                    // JSONObject.quote escapes the phone and name, so quotes or backslashes in
                    // them keep the array valid.
                    epsBuilder.append("{\"data\":" + JSONObject.quote(String.valueOf(p.getPhone())) + ",\"name\":"
                            + JSONObject.quote(String.valueOf(p.getName())) + "},");
                } else {
                    uidBuilder.append(p.getUid() + ",");
                }
            }
        }
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo d : departments) {
                deptIdBuilder.append(d.getId() + ",");
            }
        }
        // Each id was appended with a trailing comma; the last one is removed.
        if (uidBuilder.length() > 0) {
            uidBuilder.deleteCharAt(uidBuilder.length() - 1);
        }
        if (deptIdBuilder.length() > 0) {
            deptIdBuilder.deleteCharAt(deptIdBuilder.length() - 1);
        }
        // drops the trailing comma, or the lone "[" when no entry was added
        epsBuilder.deleteCharAt(epsBuilder.length() - 1);
        // With no entries the builder is now empty, so eps_name is sent as an empty string rather
        // than "[]".
        if (epsBuilder.length() > 0) {
            epsBuilder.append("]");
        }
        uids = uidBuilder.toString();
        select_department = deptIdBuilder.toString();
        eps_name = epsBuilder.toString();
        fieldsMap.put("eps_name", eps_name);
        fieldsMap.put("uids", uids);
        fieldsMap.put("deptids", select_department);
        fieldsMap.put("joinDesc", messageEdit.getText().toString());

        return fieldsMap;
    }

    /**
     * Uses the message box's window, which is there even when no view holds focus.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageEdit
                .getWindowToken(), 0);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        sendButton = (Button) findViewById(R.id.btnRight);
        messageEdit = (EditText) findViewById(R.id.etMsg);
        waitView = findViewById(R.id.vgWait);

        backButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);

        titleView.setText("邀请语");
        sendButton.setText("发送");

        // Default message built from the signed-in account's name; the cursor is then placed at
        // its end.
        String message = "我是" + AccountManager.getInstance().getAccount().getName() + "，邀请你加入我创建的小组";
        messageEdit.setText(message);
        messageEdit.setSelection(messageEdit.length());

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            activity.finish();
        } else if (v == sendButton) {
            // Hides the keyboard first so it does not cover the wait view or result dialog.
            hideKeyboard();

            sendInvite();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);

        activity = this;
        loaderManager = getSupportLoaderManager();

        readArguments();
        initViews();

    }

    public class InviteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Context context;

        public InviteLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // DataLoader receives the "apiUrl" and "fieldsMap" arguments set in sendInvite.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    Response response = ResponseParser.parse(result.getRawData());
                    if (response == null) {
                        result.setStatus(0);
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(R.string.message_no_network));
                        }
                    } else if (response.isResult()) {
                        result.setStatus(1);
                        result.setData(response.getData());
                        result.setMessage(response.getMsg());
                    } else {
                        result.setStatus(0);
                        result.setMessage(response.getMsg());
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroys the loader so the same result is not delivered again and a later send
            // creates a new one.
            loaderManager.destroyLoader(REQUEST_INVITE_LOADER);
            waitView.setVisibility(View.GONE);
            if (result != null) {
                ToastUtils.show(activity, result.getMessage());
                // Status 1 was set by the background listener only for a successful response.
                if (result.getStatus() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(result.getMessage());
                    builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry rebuilds the fields, including the current message text, and
                            // sends again.
                            sendInvite();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.dialog_btn_add_group_cancel), null);
                    builder.show();
                }
            } else {
                ToastUtils.show(activity, R.string.message_add_user_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }
}
