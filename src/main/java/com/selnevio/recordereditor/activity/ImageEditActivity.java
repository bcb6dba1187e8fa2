/*
 * Shows the picture at "path" full screen with Glide. On back, it saves the content view as a
 * picture and returns its local path in the incoming intent, so itemId and objectData travel back
 * with it.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import e.app.util.ImageUtils;

/**
 * Opens the picture of a note at "path" for editing; "itemId" and "objectData" name the note item,
 * which goes back with the picture when the user leaves.
 */
public class ImageEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        Glide.with(this).load(getIntent().getStringExtra("path")).into(imageView);
    }

    /** The picture as edited goes back to the note's item ("localPath", request 1190 of its editor). */
    @Override
    public void onBackPressed() {
        // The picture comes from the whole content view, so what the screen shows at that moment
        // is what goes back.
        setResult(RESULT_OK, getIntent().putExtra("localPath", ImageUtils.saveView(findViewById(android.R.id.content))));
        super.onBackPressed();
    }
}
