package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Reports a group chat: the "args" extra names what is reported.
 */
public class GroupReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("举报");
        setContentView(view);
    }
}
