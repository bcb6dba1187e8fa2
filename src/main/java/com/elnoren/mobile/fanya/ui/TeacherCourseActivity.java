/*
 * Shows the course title and, once CourseLoader returns the full course for its id, one tappable
 * row per class under it. A tap opens GroupTaskActivity for that class together with the loaded
 * course. The title is the first child of clazzLayout, so the class rows are appended below it.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.grouptask.GroupTaskActivity;

import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;
import app.main.classroom.helper.CourseLoader;

/**
 * A course ("course") as its teacher sees it: its classes, as the course server gives them; a tap
 * opens the class's tasks.
 */
public class TeacherCourseActivity extends BaseActivity {
    public LinearLayout clazzLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        TextView title = new TextView(this);
        title.setText(course == null ? null : course.name);
        clazzLayout = new LinearLayout(this);
        clazzLayout.setOrientation(LinearLayout.VERTICAL);
        clazzLayout.addView(title);
        setContentView(clazzLayout);
        CourseLoader.loadCourse(this, course.id, this, loaded -> {
            // A failed load shows a toast and leaves only the title, and the screen stays open.
            if (loaded == null) {
                ToastUtils.show(this, R.string.loading_failed);
                return;
            }
            for (final Clazz clazz : loaded.clazzList) {
                TextView row = new TextView(this);
                row.setText(clazz.name);
                row.setPadding(32, 24, 32, 24);
                // The loaded course is passed on, not the one from the intent, together with 0 as
                // the last argument.
                row.setOnClickListener(v -> GroupTaskActivity.startWithCourse(this, clazz, loaded, 0));
                clazzLayout.addView(row);
            }
        });
    }
}
