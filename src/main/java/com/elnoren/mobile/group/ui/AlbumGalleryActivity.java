/*
 * Shows one picture from the list it is given and lets the user remove pictures one at a time.
 * position always points at the picture on screen, and the back press returns whatever list
 * remains.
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
 * Shows one of the chosen pictures ("selectedBmp" at "position"); it can be removed, and leaving
 * returns the pictures left as "selectedBmp".
 */
public class AlbumGalleryActivity extends BaseActivity {
    private ArrayList<AlbumItem> images;
    private int position;
    private ImageView imageView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list, so the screen shows nothing and returns an empty
        // list.
        images = (ArrayList<AlbumItem>) getIntent().getSerializableExtra("selectedBmp");
        if (images == null) {
            images = new ArrayList<>();
        }
        position = getIntent().getIntExtra("position", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing once the list is empty or position is out of range.
                if (position < images.size()) {
                    images.remove(position);
                    // Steps back after a removal: removing index 2 of 3 shows index 1. Removing
                    // index 0 stays at 0, which now holds the next picture.
                    position = Math.max(0, position - 1);
                    show();
                }
            }
        });
        imageView = new ImageView(this);
        layout.addView(delete);
        layout.addView(imageView);
        setContentView(layout);
        show();
    }

    private void show() {
        if (position < images.size()) {
            AlbumItem image = images.get(position);
            String path = image.isFromServer() ? image.getMediaUrl() : "file://" + image.getMediaPath();
            Glide.with(this).load(path).into(imageView);
        } else {
            // When no picture is left, the old image is cleared so a removed picture does not stay
            // on screen.
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always OK, even when nothing was removed. It is set before
        // super.onBackPressed finishes the activity, so the caller receives it.
        setResult(RESULT_OK, new Intent().putExtra("selectedBmp", images));
        super.onBackPressed();
    }
}
