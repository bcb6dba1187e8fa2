/*
 * Shows a single text view titled as course messages; the screen holds no list and no other state.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * The course messages of a large class, where live cards show whether they are new.
 */
public class LargeCourseMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("课程消息");
        setContentView(view);
    }
}
