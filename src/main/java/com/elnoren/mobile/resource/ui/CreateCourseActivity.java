/*
 * Builds a name field and a save button in code. Save sends the trimmed name as "name" to the
 * course service and watches the call's responses tied to this activity's lifecycle. The converter
 * turns the raw body into a Result and lets DataParser read its status, so the observer can check
 * for status 1. Success posts CreateCourseEvent and closes the screen; any other ending shows a
 * toast.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import app.common.util.ToastUtils;
import app.core.library.error.ErrorMessages;
import app.core.net.remote.service.ResultObservableCall;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.main.mobile.group.mission.event.course.create.CreateCourseEvent;
import app.net.ApiUrls;

/**
 * Creates a course under the name typed; the course's screens reload on CreateCourseEvent.
 */
public class CreateCourseActivity extends BaseActivity {
    public EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.elnoren.mobile.R.string.create_course);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setHint(com.elnoren.mobile.R.string.course_name);
        Button saveButton = new Button(this);
        saveButton.setText(com.elnoren.mobile.R.string.save);
        saveButton.setOnClickListener(v -> createCourse());
        layout.addView(nameEdit);
        layout.addView(saveButton);
        setContentView(layout);
    }

    private void createCourse() {
        Map<String, String> params = new HashMap<>();
        // Leading and trailing spaces are cut, so "  Maths " is sent as "Maths".
        params.put("name", nameEdit.getText().toString().trim());
        ApiClient.builder().converter(body -> {
            Result result = new Result();
            result.setRawData(body.string());
            DataParser.parseResultStatus(this, result);
            return result;
        }).baseUrl(ApiUrls.COURSE).create(ResultObservableCall.class).createCourse(params).observe(this, response -> {
            // Loading updates come first and are skipped; only a finished response is handled.
            if (response.isLoading()) {
                return;
            }
            // Success needs both a completed call and status 1 in the parsed body.
            if (response.isSuccess() && response.data.getStatus() == 1) {
                EventBus.getDefault().post(new CreateCourseEvent());
                finish();
            } else {
                // A refusal from the server shows the server's message; a failed call shows the
                // message for its error.
                ToastUtils.show(this, response.isSuccess() ? response.data.getMessage() : ErrorMessages.messageOf(response.error));
            }
        });
    }
}
