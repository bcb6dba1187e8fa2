package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import app.core.ui.base.BaseActivity;

/**
 * Manages the groups of a class ("classId", "className").
 */
public class TeacherClassGroupManagerActivity extends BaseActivity {

    public static void startForResult(Activity activity, String classId, String courseId, String className, int requestCode) {
        Intent intent = new Intent(activity, TeacherClassGroupManagerActivity.class).putExtra("classId", classId)
                .putExtra("courseId", courseId).putExtra("className", className);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("class");
        TextView title = new TextView(this);
        title.setText(clazz == null ? getIntent().getStringExtra("className") : clazz.name);
        setContentView(title);
    }
}
