/*
 * Builds a class's group screen from the ids and name in the intent, loads the groups from the
 * course server and shows each one as a row with rename and dismiss buttons. The groups list is
 * the shared state. loadGroups replaces it from the server, onActivityResult patches it when
 * ClassManageGroupEditActivity returns, and showGroups always redraws every row from it. Create
 * and rename both go through openGroupEdit, with different modes and request codes. Dismiss asks
 * for confirmation, calls the server and reloads the whole list when the server reports success.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.grouptask.GroupTaskManagerActivity;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.client.common.net.request.RequestBuilder;
import app.common.json.JsonParser;
import app.common.util.ToastUtils;
import app.core.config.network.SchedulerConfig;
import app.core.lib.net.ApiResponse;
import app.core.net.remote.service.ResultObservableCall;
import app.core.study.course.callback.ResultCallback;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.mobile.main.classmanage.ResultParser;
import app.mobile.ui.dialog.AlertDialogBuilder;

/**
 * Manages the groups of a class ("classId", "courseId", "className"): lists them with their
 * student counts, creates and renames them through ClassManageGroupEditActivity and dismisses them.
 */
public class TeacherClassGroupManagerActivity extends BaseActivity {
    /**
     * This list mirrors what the rows show. Every change to it must be followed by showGroups, or
     * the screen goes stale.
     */
    public final List<ClassManageGroup> groups = new ArrayList<>();
    public LinearLayout groupLayout;
    public Button createButton;
    private Clazz clazz;
    private Course course;

    /**
     * Callers pass only the ids and the class name. onCreate builds bare Clazz and Course objects
     * from them.
     */
    public static void startForResult(Activity activity, String classId, String courseId, String className, int requestCode) {
        Intent intent = new Intent(activity, TeacherClassGroupManagerActivity.class).putExtra("classId", classId)
                .putExtra("courseId", courseId).putExtra("className", className);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the id and name are set on these objects, and they are what the edit screen
        // receives in its arguments.
        clazz = new Clazz();
        clazz.id = getIntent().getStringExtra("classId");
        clazz.name = getIntent().getStringExtra("className");
        course = new Course();
        course.id = getIntent().getStringExtra("courseId");
        TextView title = new TextView(this);
        title.setText(clazz.name);
        createButton = new Button(this);
        createButton.setText(R.string.class_manage_create_group);
        // Create passes no group, mode 2 and the create request code, while rename passes its
        // group, mode 1 and the edit code. onActivityResult tells the two apart by the code.
        createButton.setOnClickListener(v -> openGroupEdit(null, 2, GroupTaskManagerActivity.REQUEST_GROUP_CREATE));
        groupLayout = new LinearLayout(this);
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(createButton);
        layout.addView(groupLayout);
        setContentView(layout);
        // The first load starts once the views exist, and groupLayout is filled only when the
        // response arrives.
        loadGroups();
    }

    private void loadGroups() {
        new RequestBuilder()
                .converter(new ResultCallback<Result>(this, this::loadGroups) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        ResultParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .getClassManageInfo(course.id, clazz.id, "")
                .observe(this, new Observer<ApiResponse<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> response) {
                        // A failed request is dropped silently and the old rows stay. A status
                        // other than 1 shows the server's message instead.
                        if (!response.isSuccess()) {
                            return;
                        }
                        if (response.data.getStatus() != 1) {
                            ToastUtils.show(TeacherClassGroupManagerActivity.this, response.data.getMessage());
                            return;
                        }
                        // The list is cleared before adding, so a reload replaces the groups
                        // rather than appending to them. A null group list leaves no rows.
                        groups.clear();
                        List<ClassManageGroup> list = ((ClassManageInfo) response.data.getData()).getGroup();
                        if (list != null) {
                            groups.addAll(list);
                        }
                        showGroups();
                    }
                });
    }

    private void showGroups() {
        groupLayout.removeAllViews();
        for (final ClassManageGroup group : groups) {
            TextView name = new TextView(this);
            // A row reads the name and then the student count, so a group "A" with 5 students
            // reads "A (5)".
            name.setText(group.getGroupName() + " (" + group.getGroupStudentCount() + ")");
            Button rename = new Button(this);
            rename.setText(R.string.common_rename);
            // Each row's buttons capture their own group, so rename and dismiss act on the row
            // that was tapped.
            rename.setOnClickListener(v -> openGroupEdit(group, 1, GroupTaskManagerActivity.REQUEST_GROUP_EDIT));
            Button dismiss = new Button(this);
            dismiss.setText(R.string.grouplist_Dismiss);
            dismiss.setOnClickListener(v -> confirmDismissGroup(group));
            LinearLayout row = new LinearLayout(this);
            row.addView(name);
            row.addView(rename);
            row.addView(dismiss);
            groupLayout.addView(row);
        }
    }

    private void openGroupEdit(ClassManageGroup group, int mode, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        // For create the group is null, so the edit screen gets a null "group" entry, and mode
        // tells it which case it is in.
        args.putParcelable("group", group);
        args.putInt("mode", mode);
        ClassManageGroupEditActivity.startForResult(this, args, requestCode);
    }

    private void confirmDismissGroup(ClassManageGroup group) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        // Only the positive button dismisses the group. Cancel just closes the dialog.
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), (d, which) -> dismissGroup(group))
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    private void dismissGroup(ClassManageGroup group) {
        new RequestBuilder()
                .converter(new ResultCallback<CourseBaseResponse>(this, () -> dismissGroup(group)) {
                    @Override
                    public CourseBaseResponse parse(String rawData) throws IOException {
                        return JsonParser.getInstance().fromJson(rawData, CourseBaseResponse.class);
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .dismissGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CourseBaseResponse> response) {
                        if (!response.isSuccess()) {
                            return;
                        }
                        // On success the whole list is reloaded from the server instead of the row
                        // being removed locally, so the names and counts stay as the server
                        // reports them.
                        if (response.data.isStatus()) {
                            loadGroups();
                        } else {
                            ToastUtils.show(TeacherClassGroupManagerActivity.this, response.data.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a group changes anything. A cancel or a missing extra leaves
        // the list as it is.
        ClassManageGroup group = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("group") : null;
        if (group == null) {
            return;
        }
        // A created group is appended first. The loop below then matches it too and sets its name
        // to the same value, so create and rename share the name update.
        if (requestCode == GroupTaskManagerActivity.REQUEST_GROUP_CREATE) {
            groups.add(group);
        }
        for (ClassManageGroup item : groups) {
            // Groups are matched by id and every match takes the returned name. The student count
            // stays as last loaded.
            if (item.getGroupId() == group.getGroupId()) {
                item.setGroupName(group.getGroupName());
            }
        }
        showGroups();
    }
}
