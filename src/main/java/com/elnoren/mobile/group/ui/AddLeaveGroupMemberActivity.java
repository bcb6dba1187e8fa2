/*
 * Reuses AddGroupMemberActivity in its department-choosing mode and changes nothing else.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.study.contacts.ui.AddGroupMemberActivity;

import app.mobile.main.common.AppConstants;

/**
 * Picks departments of the user's unit; OK answers them as "selectedDeptItems".
 */
public class AddLeaveGroupMemberActivity extends AddGroupMemberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode extra is put on the intent before super.onCreate, so the parent already sees
        // department mode when it reads the intent.
        getIntent().putExtra(AppConstants.KEY_MODE, AppConstants.CHOOSE_MODE_DEPT);
        super.onCreate(savedInstanceState);
    }
}
