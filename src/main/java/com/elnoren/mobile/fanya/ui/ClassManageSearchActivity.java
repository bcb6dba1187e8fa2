package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import app.core.ui.base.BaseActivity;

/**
 * Searches the students of a class ("class").
 */
public class ClassManageSearchActivity extends BaseActivity {

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClassManageSearchActivity.class).putExtras(args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("class");
        TextView title = new TextView(this);
        title.setText(clazz == null ? getIntent().getStringExtra("className") : clazz.name);
        setContentView(title);
    }
}
