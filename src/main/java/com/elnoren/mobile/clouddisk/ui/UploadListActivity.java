package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import app.core.ui.base.BaseActivity;

/**
 * The list of files to upload to the cloud disk ("selectFile"), each by its name.
 */
public class UploadListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        List<File> files = (List<File>) getIntent().getSerializableExtra("selectFile");
        if (files != null) {
            for (File file : files) {
                TextView row = new TextView(this);
                row.setText(file.getName());
                layout.addView(row);
            }
        }
        setContentView(layout);
    }
}
