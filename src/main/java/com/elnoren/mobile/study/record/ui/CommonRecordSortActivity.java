/*
 * Shows only the pinned records' titles, reusing RecentRecordActivity's list and tap handling.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * The records the user pinned as commonly used.
 */
public class CommonRecordSortActivity extends RecentRecordActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonRecordSortActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate first installs the full list. titles(true) then refills records with the
        // pinned ones only, so list positions and records stay in step for onListItemClick.
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles(true)));
    }
}
