/*
 * Edits a group name and sends it to the server. onCreate reads the class, course, group and mode
 * extras and pre-fills the name in rename mode. save sends a rename or a create depending on mode
 * and, on status 1, returns the group with its new name as "group" under RESULT_OK. Any other
 * status shows the server's message, and an unsuccessful response leaves the screen open.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.IOException;

import app.client.common.net.request.RequestBuilder;
import app.common.util.ToastUtils;
import app.core.config.network.SchedulerConfig;
import app.core.lib.net.ApiResponse;
import app.core.net.remote.service.ResultObservableCall;
import app.core.study.course.callback.ResultCallback;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;

/**
 * Creates (mode 2) or renames (mode 1, "group") a group of a class ("class", "course"); hands
 * back the group as "group".
 */
public class ClassManageGroupEditActivity extends BaseActivity {
    public EditText nameEdit;
    public Button saveButton;
    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    /**
     * 1 means rename and anything else means create; the extra defaults to 2, so a launch without
     * "mode" creates a group.
     */
    private int mode;

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClassManageGroupEditActivity.class).putExtras(args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        group = getIntent().getParcelableExtra("group");
        mode = getIntent().getIntExtra("mode", 2);
        TextView title = new TextView(this);
        title.setText(clazz == null ? getIntent().getStringExtra("className") : clazz.name);
        nameEdit = new EditText(this);
        // The field is pre-filled only in rename mode with a group present; otherwise it starts
        // empty.
        if (mode == 1 && group != null) {
            nameEdit.setText(group.getGroupName());
        }
        saveButton = new Button(this);
        saveButton.setText(R.string.confirm);
        saveButton.setOnClickListener(v -> save());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(nameEdit);
        layout.addView(saveButton);
        setContentView(layout);
    }

    private void save() {
        // Trimmed, so "  Team A " is sent as "Team A", and a name of only spaces becomes empty.
        String name = nameEdit.getText().toString().trim();
        ResultObservableCall call = new RequestBuilder()
                .converter(new ResultCallback<Result>(this, this::save) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        // Parses the reply's data as a ClassManageGroup, which the create branch
                        // below reads back.
                        DataParser.parseObject(context, result, ClassManageGroup.class);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class);
        // A rename needs the group's id, so mode 1 reads group; both branches read the course and
        // class ids.
        LiveData<ApiResponse<Result>> request = mode == 1 ? call.renameGroup(course.id, clazz.id, group.getGroupId(), name)
                : call.createGroup(course.id, clazz.id, name);
        request.observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (!response.isSuccess()) {
                    return;
                }
                if (response.data.getStatus() != 1) {
                    ToastUtils.show(ClassManageGroupEditActivity.this, response.data.getMessage());
                    return;
                }
                // A rename returns the group that came in; a create returns the server's group, or
                // a fresh one with id 0 if the reply held none. In every case the trimmed name is
                // set on it, so the caller gets the name as it was sent.
                ClassManageGroup saved = mode == 1 ? group : (ClassManageGroup) response.data.getData();
                if (saved == null) {
                    saved = new ClassManageGroup();
                }
                saved.setGroupName(name);
                setResult(RESULT_OK, new Intent().putExtra("group", saved));
                finish();
            }
        });
    }
}
