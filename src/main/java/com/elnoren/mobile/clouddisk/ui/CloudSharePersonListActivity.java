/*
 * Shows the shared folder's name and its owner's name in one padded text view, taken straight from
 * the intent with nothing loaded.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import app.core.ui.base.BaseActivity;

/**
 * The members of a shared folder (the "folder" extra); it names the folder and its owner.
 */
public class CloudSharePersonListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudDiskFile1 folder = getIntent().getParcelableExtra("folder");
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        // The owner comes from getShareInfo(), so the folder passed must carry share info; the
        // name and owner go on separate lines.
        view.setText(folder.getName() + "\n" + folder.getShareInfo().getOwner());
        setContentView(view);
    }
}
