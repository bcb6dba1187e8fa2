/*
 * Hosts PptFragment directly in the activity's content view and passes all intent extras through
 * unchanged as the fragment's arguments.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import app.core.ui.base.BaseActivity;
import app.main.mobile.course.ui.PptFragment;

/**
 * The slides a class is shown, on their own screen, for a student (the "clazzid" extra).
 */
public class StudentPPTActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PptFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
