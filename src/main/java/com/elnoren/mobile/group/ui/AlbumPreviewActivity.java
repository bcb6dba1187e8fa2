/*
 * Builds a vertical screen in code: an OK button on top, then one image view per album item of the
 * passed list, each filled by Glide from the item's media path. Tapping OK returns the very list
 * it received, unchanged, so every picture shown comes back as chosen.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fanzhou.common.AlbumItem;

import java.util.ArrayList;

import app.core.ui.base.BaseActivity;

/**
 * Shows the pictures of "showImgList" before they are chosen; confirming returns them as
 * "selectedImages".
 */
public class AlbumPreviewActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent; then only the button is shown and OK returns a
        // null list.
        final ArrayList<AlbumItem> images = (ArrayList<AlbumItem>) getIntent().getSerializableExtra("showImgList");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("selectedImages", images));
                finish();
            }
        });
        layout.addView(confirm);
        if (images != null) {
            for (AlbumItem image : images) {
                ImageView view = new ImageView(this);
                layout.addView(view);
                // The file scheme is prefixed so that Glide loads the media path as a local file.
                Glide.with(this).load("file://" + image.getMediaPath()).into(view);
            }
        }
        setContentView(layout);
    }
}
