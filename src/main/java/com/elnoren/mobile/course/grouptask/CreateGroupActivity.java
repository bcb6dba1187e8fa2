/*
 * Builds the screen that creates a group or renames an existing one, with three paths chosen by
 * the launch extras. With no course id, createGroupTask sends one request that makes a new course
 * and its class together, and parseResponse turns the reply into a Course holding one Clazz. With
 * a course id, the toolbar action first runs renameClazz to check the name on the server.
 * handleCourseResponse then calls createClazz when no class id was given, or updateClazz when one
 * was. A finished create opens CourseQrCodeActivity and closes this screen, while a finished
 * rename returns the new name as the activity result.
 */
package com.elnoren.mobile.course.grouptask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.core.net.remote.service.ResultObservableCall;
import app.core.study.course.callback.ResultCallback;
import app.core.study.clazz.manage.event.ClazzCreatedEvent;
import app.core.study.clazz.manage.event.ClazzNameChangedEvent;
import app.core.study.clazz.manage.event.group.task.GroupCreatedEvent;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.config.network.SchedulerConfig;
import app.core.ui.base.BaseActivity;
import app.core.base.json.GsonFactory;
import app.base.common.input.DialogHelper;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.client.common.net.request.RequestBuilder;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the clear-text icon through onClick; toolbar clicks go through
 * toolbarListener instead.
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {
    public CToolbar toolbar;
    public EditText clazzNameEdit;
    public ImageView deleteView;
    public View loadingView;

    /**
     * These three come from the launch extras; courseId and clazzId are null when absent, and
     * their presence picks which request path runs.
     */
    public String courseId;
    public String clazzId;
    public String clazzName;

    /**
     * Stays 0 when the extras omit it, because Bundle.getInt defaults to 0; it is only forwarded
     * to the QR-code screen.
     */
    public int openMode;
    /**
     * Runs after every edit, so the clear icon and the confirm action follow the text as it is
     * typed.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The icon test uses StringUtils2.isEmpty on the untrimmed text, so a name of only
            // spaces still shows the clear icon.
            String name = s.toString();
            if (StringUtils2.isEmpty(name)) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            updateConfirmState();
        }
    };

    /**
     * Left action closes the screen with no result set; right action submits.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                finish();
            } else if (view == toolbar.getRightAction()) {
                DialogHelper.hideSoftInput(getCurrentFocus());
                // An empty courseId means a brand-new group task; otherwise the name is first
                // validated through renameClazz, which also leads to the add-class path when
                // clazzId is absent.
                if (StringUtils2.isEmpty(courseId)) {
                    createGroupTask();
                } else {
                    renameClazz();
                }
            }
        }
    };

    /**
     * Extras must be read before initViews, because initViews uses clazzId and clazzName to choose
     * the title, button label and prefilled text.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_group);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras at all, every id stays null and openMode stays 0, so the screen opens in
        // new-group-task mode.
        if (bundle != null) {
            courseId = bundle.getString("courseid");
            clazzId = bundle.getString("clazzid");
            clazzName = bundle.getString("clazzname");
            openMode = bundle.getInt("openMode");
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires views and listeners; it must run after setContentView, since every findViewById here
     * depends on that layout.
     */
    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        clazzNameEdit = (EditText) findViewById(R.id.et_class_name);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        deleteView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        // A null clazzId means create mode (create title, OK label); any non-null clazzId, even an
        // empty one, means edit mode.
        if (clazzId == null) {
            toolbar.getTitleView().setText(R.string.create_group_title);
        } else {
            toolbar.getTitleView().setText(R.string.edit_group_name);
        }
        if (clazzId == null) {

            toolbar.getRightAction().setText(R.string.course_teacher_new_class_ok);
        } else {
            toolbar.getRightAction().setText(R.string.commen_Save);
            // The prefill happens before the TextWatcher is added below, so it does not fire
            // afterTextChanged, and the clear icon stays hidden until the user edits.
            clazzNameEdit.setText(clazzName);

            // Puts the cursor after the last character, e.g. at index 5 for a five-letter name, so
            // typing appends to the old name.
            if (!StringUtils2.isBlank(clazzName)) {
                int length = clazzName.length();
                clazzNameEdit.setSelection(length);
            }
        }

        deleteView.setOnClickListener(this);
        clazzNameEdit.addTextChangedListener(textWatcher);
        // Called directly because the prefill above skipped the watcher; without it an edit screen
        // with a prefilled name would open with the save action disabled.
        updateConfirmState();
    }

    /**
     * Enables the confirm action only when the field holds at least one character.
     */
    private void updateConfirmState() {
        // Length is of the untrimmed text, so "   " enables the button; the submit methods then
        // trim it and show the empty-name toast instead of sending.
        if (clazzNameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing the text triggers the watcher, which hides this icon and disables the confirm
        // action.
        if (view == deleteView) {
            clazzNameEdit.setText("");
        }
    }

    /**
     * 添加班级
     */
    private void createClazz() {
        // Adds a class to the existing courseId; reached from handleCourseResponse after the name
        // check passes in create mode.
        String name = clazzNameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, "请输入群组名称");
            return;
        }
        // Result data is just the raw reply text; handleCreateClazzResult parses its JSON later.
        new RequestBuilder().converter(new ResultCallback<Result>(this, this::createClazz) {
            @Override
            public Result parse(String reply) throws IOException {

                Result result = new Result<>();
                result.setRawData(reply);
                return result;
            }
        }).client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .createClazz(courseId, name, "true")
                .observe(this, apiResponse -> {
                    // Each submit observer follows the same pattern: the loading overlay and a
                    // disabled action during the request, then the action is enabled again on
                    // error or on a null payload so the user can retry.
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        if (apiResponse.data == null) {
                            ToastUtils.show(this, "创建群组失败");
                            toolbar.getRightAction().setEnabled(true);
                        } else {
                            handleCreateClazzResult(apiResponse.data);
                        }
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                });

    }

    /**
     * Despite the name, it runs on every submit that has a courseId; it only asks the server to
     * check the name and leaves the real write to handleCourseResponse.
     */
    private void renameClazz() {

        String name = clazzNameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, getString(R.string.group_name_empty));
            return;
        }
        // In edit mode, an unchanged name (after trimming) closes the screen with no request and
        // no result; in create mode clazzName is usually null and this check does not match.
        if (StringUtils2.isEqual(clazzName, name)) { // name not change
            finish();
            return;
        }
        // The reply is mapped straight into CourseBaseResponse with Gson, whose status and msg
        // drive handleCourseResponse.
        new RequestBuilder().converter(new ResultCallback<CourseBaseResponse>(this, this::renameClazz) {
            @Override
            public CourseBaseResponse parse(String reply) throws IOException {

                return (CourseBaseResponse) GsonFactory.fromJson(reply, new TypeToken<CourseBaseResponse>() {
                }.getType());
            }
        })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .checkClazzName(courseId, name)
                .observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CourseBaseResponse> apiResponse) {
                        // A success with data goes on to the next request, so the loading overlay
                        // is shown again by that request's own observer.
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            toolbar.getRightAction().setEnabled(false);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data == null) {
                                ToastUtils.show(CreateGroupActivity.this, "创建群组失败");
                                toolbar.getRightAction().setEnabled(true);
                            } else {
                                handleCourseResponse(apiResponse.data);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            toolbar.getRightAction().setEnabled(true);
                        }
                    }
                });


    }

    /**
     * Sends the new name for clazzId in courseId; reached only from handleCourseResponse when
     * clazzId is set.
     */
    private void updateClazz() {
        final String name = clazzNameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, "请输入群组名称");
            return;
        }
        // As in createClazz, only the raw reply is kept, and handleUpdateClazzResult reads its
        // status field.
        new RequestBuilder().converter(new ResultCallback<Result>(this, this::updateClazz) {
            @Override
            public Result parse(String reply) throws IOException {

                Result result = new Result<>();
                result.setRawData(reply);
                return result;
            }
        }).client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .updateClazzName(courseId, clazzId, name, "1")
                .observe(this, apiResponse -> {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        if (apiResponse.data == null) {
                            ToastUtils.show(CreateGroupActivity.this, "建班失败");
                            toolbar.getRightAction().setEnabled(true);
                        } else {
                            handleUpdateClazzResult(apiResponse.data);
                        }
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                });


    }

    /**
     * Creates a new course together with its first class in a single request, used when the screen
     * was opened with no courseId.
     */
    private void createGroupTask() {
        String name = clazzNameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, getString(R.string.group_name_empty));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The course name is always this fixed literal, while the typed text becomes the class
        // name.
        params.put("name", "群组任务");
        // Always true here, since an empty name already returned above, so clazzName is always
        // sent.
        if (!StringUtils2.isEmpty(name)) {
            params.put("clazzName", name);
        }
        // The type parameter is added only when the current account has a non-empty uid.
        if (!StringUtils2.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
            params.put("type", "GroupTask");
        }
        // Unlike the other requests, the reply is parsed into status, message and a Course by
        // parseResponse.
        new RequestBuilder().converter(new ResultCallback<Result>(this, this::createGroupTask) {
            @Override
            public Result parse(String reply) throws IOException {

                return parseResponse(reply);
            }
        })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .createCourse(params)
                .observe(this, apiResponse -> {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);

                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        if (apiResponse.data == null) {
                            ToastUtils.show(CreateGroupActivity.this, "创建群组失败");
                            toolbar.getRightAction().setEnabled(true);
                        } else {
                            handleCreateGroupTaskResult(apiResponse.data);
                        }
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                });
    }

    /**
     * Turns the create-course reply into a Result whose data, on success, is a Course with a
     * one-element clazzList.
     */
    private Result parseResponse(String response) {
        Result result = new Result<>();
        result.setRawData(response);
        // An empty reply returns a Result carrying only the raw text, with no status or message
        // set here.
        if (StringUtils2.isEmpty(response)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when "result" is missing, so a reply with no result field goes to the
            // error branch.
            int status = json.optInt("result");
            String msg = json.optString("msg");
            String data = json.optString("data");
            // Only result == 1 counts as success; e.g. {"result":1,"msg":"ok","data":{...}} sets
            // status 1 and message "ok".
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(msg);
                // optString gives "" for a missing data field, so a success with no data keeps
                // status 1 but no Course, and handleCreateGroupTaskResult then just finishes.
                if (!StringUtils2.isBlank(data)) {
                    Course course = GsonFactory.fromJson(data, Course.class);
                    course.clazzList = new ArrayList<>();

                    // The class fields are read by hand from the nested "list" object; if that key
                    // is absent, getJSONObject throws and the Course is never attached.
                    JSONObject clazzObject = new JSONObject(data).getJSONObject("list");
                    Clazz clazz = new Clazz();
                    clazz.id = clazzObject.optString("clazzId");
                    clazz.name = clazzObject.optString("clazzName");
                    clazz.chatid = clazzObject.optString("chatid");
                    clazz.studentcount = clazzObject.optInt("clazzStudentCount");
                    clazz.invitecode = clazzObject.optString("clazzInviteCode");
                    clazz.cls2DbCUrl = clazzObject.optString("cls2DBCUrl");
                    course.clazzList.add(clazz);
                    result.setData(course);
                }
            } else {
                // On failure the message comes from errorMsg, not msg, and becomes the toast text
                // in handleCreateGroupTaskResult.
                String errorMsg = json.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            // Any JSON error leaves the Result with whatever status and message were set before
            // the throw, plus the raw text.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the user to confirm and runs createClazz on the positive button; the negative button
     * only closes the dialog.
     */
    private void showConfirmDialog(String tips) {
        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
        alertDialog.setMessage(tips);
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createClazz();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reads the add-class reply, whose JSON reports success as a boolean "status" rather than the
     * numeric result field.
     */
    private void handleCreateClazzResult(final Result result) {
        String raw = result.getRawData();
        // An empty raw reply shows the Result message, or the default failure text when that is
        // empty too.
        if (StringUtils2.isEmpty(raw)) {
            String msg = result.getMessage();
            ToastUtils.show(this, StringUtils2.isEmpty(msg) ? "创建群组失败" : msg);
            return;
        } else {
            try {
                JSONObject json = new JSONObject(raw);
                // optBoolean is false when the field is missing or not a boolean, so such replies
                // take the failure toast branch.
                boolean status = json.optBoolean("status");
                if (status) {
                    final String clazzId = json.optString("clazzId");
                    final String clazzName = json.optString("clazzName");

                    final CourseQrCode courseQrCode = new CourseQrCode();
                    courseQrCode.setId(clazzId);
                    courseQrCode.setInvitecode(json.optString("inviteCode"));
                    courseQrCode.setCls2dbcurl(json.optString("cls2DBCUrl"));
                    // The event is posted before leaving, so other screens subscribed to
                    // ClazzCreatedEvent can refresh their class lists.
                    EventBus.getDefault().post(new ClazzCreatedEvent(clazzId, clazzName));

                    // from = 3 tells the QR-code screen this came from adding a class to an
                    // existing course, and 2 marks a new group task.
                    startQrCodeActivity(courseId, clazzId, clazzName, courseQrCode, 3);
                } else {
                    String msg = json.optString("msg");
                    ToastUtils.show(this, StringUtils2.isEmpty(msg) ? "创建群组失败" : msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the Result from parseResponse; status 1 means the course and class were created.
     */
    private void handleCreateGroupTaskResult(Result result) {
        final int status = result.getStatus();
        if (status == 1) {
            EventBus.getDefault().post(new GroupCreatedEvent());
            Course course = (Course) result.getData();
            // With status 1 but no parsed class (missing data or list), the group-created event
            // has still been posted and the screen just closes.
            if (course != null && !course.clazzList.isEmpty()) {
                Clazz clazz = course.clazzList.get(0);
                CourseQrCode courseQrCode = new CourseQrCode();
                courseQrCode.setId(clazz.id);
                courseQrCode.setInvitecode(clazz.invitecode);
                courseQrCode.setCls2dbcurl(clazz.cls2DbCUrl);
                startQrCodeActivity(course.id, clazz.id, clazz.name, courseQrCode, 2);
            } else {
                // Closes without showing a QR code, because there is no class id or invite code to
                // show.
                finish();
            }
        } else {
            // Re-enables submit so the user can retry, and the toast shows the server's errorMsg.
            toolbar.getRightAction().setEnabled(true);
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * Acts on the name check: when status is true, the add or update request runs next, otherwise
     * the server message or the name-taken text is shown.
     */
    private void handleCourseResponse(CourseBaseResponse courseBaseResponse) {
        if (courseBaseResponse.isStatus()) {
            // The same check serves both modes, so clazzId alone decides whether to add a new
            // class or rename this one.
            if (clazzId == null) {
                createClazz();
            } else {
                updateClazz();
            }
        } else {
            String msg = courseBaseResponse.getMsg();
            ToastUtils.show(this, StringUtils2.isEmpty(msg) ? getString(R.string.group_name_exit_tip) : msg);
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Hands the new ids and QR data to CourseQrCodeActivity, passing openMode through unchanged.
     */
    private void startQrCodeActivity(String courseId, String clazzId, String clazzName, CourseQrCode courseQrCode, int from) {
        Intent intent = new Intent(CreateGroupActivity.this, CourseQrCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("clazzid", clazzId);
        // The outgoing key here is "clazzName", while onCreate reads "clazzname" from its own
        // launch extras.
        bundle.putString("clazzName", clazzName);
        bundle.putParcelable("ClassQRCode", courseQrCode);
        bundle.putInt("from", from);
        bundle.putInt("openMode", openMode);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing right after starting the QR screen removes this form from the back stack, so
        // Back does not return to it.
        finish();
    }

    /**
     * Reads the rename reply; a true "status" sends the new name back to the caller and notifies
     * subscribers.
     */
    private void handleUpdateClazzResult(Result result) {
        String raw = result.getRawData();
        if (StringUtils2.isEmpty(raw)) {
            String msg = result.getMessage();
            ToastUtils.show(this, StringUtils2.isEmpty(msg) ? getString(R.string.edit_group_name_fail) : msg);
            return;
        } else {
            try {
                JSONObject json = new JSONObject(raw);
                boolean status = json.optBoolean("status");
                if (status) {
                    Intent intent = new Intent();
                    // The trimmed text from the field is returned, so it matches exactly what
                    // updateClazz sent.
                    String clazzName = clazzNameEdit.getText().toString().trim();
                    intent.putExtra("clazzid", clazzId);
                    intent.putExtra("clazzname", clazzName);
                    // The result carries clazzid and clazzname, the same keys this activity reads
                    // from its own extras.
                    setResult(Activity.RESULT_OK, intent);
                    EventBus.getDefault().post(new ClazzNameChangedEvent(clazzId, clazzName));
                    finish();
                } else {
                    String msg = json.optString("msg");
                    ToastUtils.show(this, StringUtils2.isEmpty(msg) ? getString(R.string.edit_group_name_fail) : msg);
                }
            } catch (JSONException e) {
                // On a JSON error nothing is shown, and the screen stays open with the loading
                // overlay already hidden.
                e.printStackTrace();
            }
        }
    }
}
