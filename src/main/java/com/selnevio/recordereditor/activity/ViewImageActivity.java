/*
 * Shows one picture full screen: the entry at index current (0 by default) of the images list,
 * loaded by Glide into a bare ImageView.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows the picture at "current" of the addresses handed over as "images".
 */
public class ViewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        List<String> images = getIntent().getStringArrayListExtra("images");
        int current = getIntent().getIntExtra("current", 0);
        // A missing list, or an index at or past its end, leaves the view empty instead of
        // failing.
        if (images != null && current < images.size()) {
            Glide.with(this).load(images.get(current)).into(imageView);
        }
    }
}
