/*
 * Shows a picture on a canvas of the given colour, with buttons to turn it and to save it. The
 * decoded bitmap is the working copy: each turn replaces it with a copy turned 90 degrees
 * clockwise, and degrees keeps the total modulo 360. Saving writes the current bitmap to the
 * output path at quality 100 and returns that path, and whether the picture ended up turned, with
 * RESULT_OK.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

import app.common.util.StringUtils2;

/**
 * Edits an image: turns it a quarter at a time on the canvas colour and saves it.
 * Takes "file_path" (the image), "extra_output" (where to save), "backCovercolor" (the canvas) and
 * "returnImageType" (1 PNG, else JPG); hands back "save_file_path" and "image_is_edit".
 */
public class EditImageActivity extends Activity {
    public ImageView imageView;
    public Button rotateButton;
    public Button saveButton;
    public Bitmap bitmap;
    public int degrees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("file_path"));
        // A missing or unreadable file decodes to null, and the screen closes without a result, so
        // the caller sees RESULT_CANCELED.
        if (bitmap == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        String canvasColor = getIntent().getStringExtra("backCovercolor");
        if (!StringUtils2.isBlank(canvasColor)) {
            // Color.parseColor throws on text it cannot read as a colour; the screen then keeps
            // the default background instead of failing.
            try {
                root.setBackgroundColor(Color.parseColor(canvasColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(this);
        rotateButton = new Button(this);
        rotateButton.setText("旋转");
        rotateButton.setOnClickListener(v -> rotate());
        saveButton = new Button(this);
        saveButton.setText("保存");
        saveButton.setOnClickListener(v -> save());
        buttons.addView(rotateButton);
        buttons.addView(saveButton);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void rotate() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Each turn makes a new bitmap with width and height swapped, filtered so the pixels are
        // smoothed. A 400×300 picture becomes 300×400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Wraps around, so four turns give 0 again, and the result reports no edit although the
        // file is still written out.
        degrees = (degrees + 90) % 360;
        imageView.setImageBitmap(bitmap);
    }

    private void save() {
        String output = getIntent().getStringExtra("extra_output");
        // Any value other than 1, or a missing extra, saves as JPEG. PNG ignores the quality
        // setting.
        boolean png = getIntent().getIntExtra("returnImageType", 0) == 1;
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the screen closes with no result, so the caller sees
            // RESULT_CANCELED.
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("save_file_path", output);
        // true only when the total turn is 90, 180 or 270 degrees.
        data.putExtra("image_is_edit", degrees != 0);
        setResult(RESULT_OK, data);
        finish();
    }
}
