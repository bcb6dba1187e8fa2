/*
 * Has no layout of its own. On first creation it asks the system camera app to write a photo to a
 * new file in the external cache, then turns the camera's reply into its own result and closes.
 * The file path survives recreation through the saved state, so the reply still finds the photo.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;

import java.io.File;
import java.util.Collections;

import app.core.ui.base.BaseActivity;

/**
 * The camera screen: it has the phone's camera app take a photo and answers with a
 * {@link JCameraResult} in the "data" extra.
 */
public class JCameraActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 1;
    private File photoFile;

    /**
     * Starts this screen for a result, so the caller gets its requestCode back together with the
     * "data" extra.
     */
    public static void startCameraFromActivity(Activity activity, JCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera is not started again: the saved path is kept, and the pending
        // camera reply arrives in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
            return;
        }
        // The current time in milliseconds gives each photo a new file name.
        photoFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that wrote no file, leaves the default cancelled result, so
        // the caller gets no "data".
        if (resultCode == RESULT_OK && photoFile.isFile()) {
            Intent result = new Intent();
            result.putExtra("data", new JCameraResult(1, Collections.singletonList(Uri.fromFile(photoFile)), null));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
