/*
 * Shows the course id from the "courseid" extra as its only view; a missing extra shows empty
 * text.
 */
package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses what a class ("clazzid") of a course ("courseid") is assigned to.
 */
public class ClazzAssignSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("courseid"));
        setContentView(title);
    }
}
