package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import app.core.ui.base.BaseActivity;

/**
 * Starts the chat of a class ("clazz") with one tap.
 */
public class OnKeyChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("clazz");
        TextView title = new TextView(this);
        title.setText(clazz == null ? getIntent().getStringExtra("className") : clazz.name);
        setContentView(title);
    }
}
