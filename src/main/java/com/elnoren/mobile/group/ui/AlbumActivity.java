package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses photos and videos from the phone's album. With no album handed here the screen says so, and leaving it chooses nothing.
 */
public class AlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("相册中没有照片");
        setContentView(view);
    }
}
