/*
 * Stand-in for the image picker library's camera picker (com.kbeanie.multipicker), which is not
 * served: it opens the camera (request 4222) and saves the photo it answers with into the cache
 * folder for the callback.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class CameraImagePicker extends ImagePicker {
    public static final int PICK_IMAGE_CAMERA = 4222;

    public CameraImagePicker(Activity activity) {
        super(activity);
    }

    @Override
    public void pickImage() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_IMAGE_CAMERA);
    }

    @Override
    public void submit(Intent data) {
        // With no output file set, the camera answers with only a small thumbnail under "data", so
        // that is what gets saved, not a full photo.
        Bitmap photo = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            callback.onError("no photo");
            return;
        }
        File file = new File(activity.getCacheDir(), "camera_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            callback.onError(e.toString());
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(file.getAbsolutePath())));
    }
}
