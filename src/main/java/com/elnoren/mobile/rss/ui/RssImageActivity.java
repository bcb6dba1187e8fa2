/*
 * Activity whose whole content is one image view; the image is loaded from the intent extra.
 */
package com.elnoren.mobile.rss.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import app.common.util.ImageLoader2;

/**
 * Shows the image at the address in the extra "imgUrl" on the whole screen; a tap closes it.
 */
public class RssImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        // The click handler and content view are set before the load starts; a missing "imgUrl"
        // extra is passed on as null.
        ImageLoader2.load(this, getIntent().getStringExtra("imgUrl"), image);
    }
}
