package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Links a group chat to a course (the "courseInfo" extra).
 */
public class CourseAssociateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("关联课程");
        setContentView(view);
    }
}
