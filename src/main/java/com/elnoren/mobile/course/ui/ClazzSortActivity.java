package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * The classes of a course ("courseid"), to put in order.
 */
public class ClazzSortActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("courseid"));
        setContentView(title);
    }
}
