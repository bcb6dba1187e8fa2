package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The drawing board of a note, over the picture at "Image_Bg"; "itemId" and "objectData" name the
 * note item drawn on.
 */
public class DrawNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        Glide.with(this).load(getIntent().getStringExtra("Image_Bg")).into(imageView);
    }
}
