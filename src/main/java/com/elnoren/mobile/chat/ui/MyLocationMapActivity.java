package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses a place to send. The map SDK can't be had here: the screen says so, and leaving it chooses nothing.
 */
public class MyLocationMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("位置");
        setContentView(view);
    }
}
