package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Picks departments of the unit; shows the department picking page, which hands back
 * "selectedDeptItems".
 */
public class AddLeaveGroupMemberActivity extends WebAppViewerActivity {
    public static final String PAGE_URL = "https://contacts.campus-app.example/choose-departments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", PAGE_URL);
        super.onCreate(savedInstanceState);
    }
}
