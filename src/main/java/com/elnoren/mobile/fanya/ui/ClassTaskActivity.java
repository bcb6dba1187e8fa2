package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The tasks of a course's class: shows the class's task page for the person in the role (2: the
 * teacher).
 */
public class ClassTaskActivity extends WebAppViewerActivity {
    public static final String TASK_URL = "https://mobilelearn.example/task/list";

    public static void start(Context context, String personId, String courseId, String classId, int role) {
        String url = TASK_URL + "?personId=" + personId + "&courseId=" + courseId + "&classId=" + classId
                + "&role=" + role;
        context.startActivity(new Intent(context, ClassTaskActivity.class).putExtra("url", url));
    }
}
