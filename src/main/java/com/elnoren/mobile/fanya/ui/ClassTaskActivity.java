/*
 * Shows a loading text while it fetches a course by id, then hands over to GroupTaskActivity for
 * the class whose id was passed, and closes itself. start is the way in: it puts both ids in the
 * intent and launches nothing without a class id.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.grouptask.GroupTaskActivity;

import app.common.util.StringUtils2;
import app.core.ui.base.BaseActivity;
import app.main.classroom.helper.CourseLoader;

/**
 * The tasks of a course's class: loads the course ("courseId") and hands over to the class task
 * hub on the class "classId"; a class that the course doesn't hold opens nothing.
 */
public class ClassTaskActivity extends BaseActivity {

    public static void start(Context context, String personId, String courseId, String classId, int role) {
        // An empty class id could match no class, so nothing is launched at all.
        if (StringUtils2.isEmpty(classId)) {
            return;
        }
        context.startActivity(new Intent(context, ClassTaskActivity.class).putExtra("courseId", courseId)
                .putExtra("classId", classId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView title = new TextView(this);
        title.setText(R.string.loading);
        setContentView(title);
        final String classId = getIntent().getStringExtra("classId");
        // The callback runs when the load ends. A null course means the load failed, and the
        // screen then stays open with the failure text instead of finishing.
        CourseLoader.loadCourse(this, getIntent().getStringExtra("courseId"), this, course -> {
            if (course == null) {
                title.setText(R.string.loading_failed);
                return;
            }
            // Every class with a matching id starts the task screen. With no match the loop still
            // reaches finish, so the user goes back with nothing opened.
            for (Clazz clazz : course.clazzList) {
                if (classId.equals(clazz.id)) {
                    GroupTaskActivity.start(this, clazz, course.id, course.name);
                }
            }
            finish();
        });
    }
}
