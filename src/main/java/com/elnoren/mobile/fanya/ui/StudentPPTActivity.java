package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * The slides a class is shown, on their own screen, for a student (the "clazzid" extra).
 */
public class StudentPPTActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("课堂 " + getIntent().getStringExtra("clazzid"));
        setContentView(view);
    }
}
