package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import app.core.ui.base.BaseActivity;

/**
 * The topic discussion of a class ("curClazz") of a course ("course").
 */
public class ClassTopicDiscussionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("curClazz");
        TextView title = new TextView(this);
        title.setText(clazz == null ? null : clazz.name);
        setContentView(title);
    }
}
