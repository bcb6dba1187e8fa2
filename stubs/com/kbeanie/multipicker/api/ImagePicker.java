/*
 * Stand-in for the image picker library's gallery picker (com.kbeanie.multipicker), which is not
 * served: it opens the system's image chooser (request 3111) and copies the chosen images into the
 * cache folder for the callback.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    public static final int PICK_IMAGE_DEVICE = 3111;

    protected final Activity activity;
    protected ImagePickerCallback callback;
    private boolean multiple;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignored in this stub, as are the two settings below; the images are copied unchanged, with
     * no thumbnails or metadata, while the library applies them.
     */
    public void setQuality(int quality) {
    }

    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
    }

    public void allowMultiple() {
        multiple = true;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, PICK_IMAGE_DEVICE);
    }

    /** Hands the images of the chooser's answer to the callback. */
    public void submit(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<ChosenImage> images = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                File file = new File(activity.getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                images.add(new ChosenImage(file.getAbsolutePath()));
            }
        } catch (IOException | NullPointerException e) {
            callback.onError(e.toString());
            return;
        }
        callback.onImagesChosen(images);
    }
}
