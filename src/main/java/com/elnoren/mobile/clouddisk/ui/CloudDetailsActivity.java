package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import app.core.ui.base.BaseActivity;

/**
 * The details of a cloud disk file (the "cloudFile" extra): its name and size.
 */
public class CloudDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudDiskFile1 file = getIntent().getParcelableExtra("cloudFile");
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(file.getName() + "\n" + file.getSize());
        setContentView(view);
    }
}
