package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Renames the group chat of the "imGroupId" extra; its current name comes in "imGroupName".
 */
public class GroupNameEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("imGroupName"));
        setContentView(view);
    }
}
