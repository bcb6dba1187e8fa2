package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Picks people, and departments where the caller allows, from the unit's contacts; shows the
 * contacts picking page, which hands back "selectedItems" and "selectedDeptItems".
 */
public class AddGroupMemberActivity extends WebAppViewerActivity {
    public static final String PAGE_URL = "https://contacts.campus-app.example/choose";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", PAGE_URL);
        super.onCreate(savedInstanceState);
    }
}
