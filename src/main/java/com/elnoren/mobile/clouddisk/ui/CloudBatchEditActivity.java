/*
 * Shows the names of the entries in the "list" extra as a multiple-choice list. When the user goes
 * back it returns the same list under "list" with RESULT_CANCELED. Checking rows changes only the
 * ListView's state, never the returned entries.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;

import app.core.ui.base.BaseActivity;

/**
 * Edits several entries of a folder at once (the "list" extra); on leaving it hands the list back
 * (extra "list") for the folder's screen to show.
 */
public class CloudBatchEditActivity extends BaseActivity {
    private ArrayList<CloudDiskFile1> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name list is built in the same order as files, so row i names files.get(i).
        files = getIntent().getParcelableArrayListExtra("list");
        ArrayList<String> names = new ArrayList<>();
        for (CloudDiskFile1 file : files) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity. A result
        // set after that would not reach the caller.
        setResult(RESULT_CANCELED, new Intent().putParcelableArrayListExtra("list", files));
        super.onBackPressed();
    }
}
