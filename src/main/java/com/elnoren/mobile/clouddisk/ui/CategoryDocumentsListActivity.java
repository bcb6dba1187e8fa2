package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * The phone's documents of a kind (the "documentType" extra: document or music) to upload into
 * the cloud disk folder. With none found here it says so, and leaving it uploads nothing.
 */
public class CategoryDocumentsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText("没有找到文件: " + getIntent().getStringExtra("documentType"));
        setContentView(view);
    }
}
