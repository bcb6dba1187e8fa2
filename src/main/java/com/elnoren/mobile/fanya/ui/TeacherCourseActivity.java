package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;

import app.core.ui.base.BaseActivity;

/**
 * A course ("course") as its teacher sees it.
 */
public class TeacherCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        TextView title = new TextView(this);
        title.setText(course == null ? null : course.name);
        setContentView(title);
    }
}
