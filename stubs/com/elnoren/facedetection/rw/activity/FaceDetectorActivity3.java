/*
 * Stand-in for the face-detection library's detector screen (com.elnoren.facedetection.rw.activity),
 * which can't be had here. It detects no face: it saves a blank JPEG as the collected picture,
 * hands it to FaceCollector and closes.
 */
package com.elnoren.facedetection.rw.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.bean.CollectFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FaceDetectorActivity3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "face_collect.jpg");
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            FaceCollector.getInstance().collected(new CollectFile(file.getPath(), 1));
        } catch (IOException e) {
            FaceCollector.getInstance().collected(new CollectFile(null, 0));
        }
        finish();
    }
}
