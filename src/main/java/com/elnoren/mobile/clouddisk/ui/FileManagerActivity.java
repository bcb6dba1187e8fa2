package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses local files to upload or send. With no files handed here the screen says so, and leaving it chooses nothing.
 */
public class FileManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("没有可选的文件");
        setContentView(view);
    }
}
