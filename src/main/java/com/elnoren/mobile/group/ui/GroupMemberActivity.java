/*
 * Hosts GroupMemberFragment in fl_container, reusing the existing fragment after recreation, and
 * gives it the back press before the activity handles it.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.core.base.BaseActivity2;
import app.topic.editor.GroupMemberFragment;

/**
 * 成员列表界面
 */
public class GroupMemberActivity extends BaseActivity2 {

    public GroupMemberFragment fragment;

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_container);

        Bundle args = getIntent().getBundleExtra("args");
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // instead of adding a second one.
        if (bundle != null) {
            fragment = (GroupMemberFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (fragment == null) {
            fragment = new GroupMemberFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }
}
