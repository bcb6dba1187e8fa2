/*
 * Shows one image named by the launching intent. A local path extra is decoded first, and the
 * intent's data URI is used only when that path is empty or fails to decode. A URI is fetched
 * through the shared image loader with caching turned off. When the image comes from the URI and
 * the flag extra is non-null, that flag is used as a file path: the loaded bitmap is written there
 * as PNG if no file exists yet, and the media scanner is told. The submit button returns RESULT_OK
 * carrying the launching intent, and the preview action hides that button.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.core.ui.base.BaseActivity;
import app.common.util.ImageLoader2;
import app.common.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import app.common.util.StringUtils2;

/**
 * 图片预览
 *
 */
public class ImagePreviewActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_FLAG = "flag";
    /**
     * Intent action that hides the submit button, so the screen only displays the image.
     */
    public static final String ACTION_PREVIEW_IMAGE = "preview_image";//仅用于预览图片

    public ImageView imageView;
    public ProgressBar progressBar;
    public ImageLoader imageLoader;
    public Button goBackButton;
    /**
     * Launching intent, kept so the submit button can hand it back as the result.
     */
    public Intent intent;
    public Button submitButton;
    public Bitmap bitmap;

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        imageView = (ImageView) findViewById(R.id.ivSeletedImage);
        goBackButton = (Button) findViewById(R.id.ibtnGoBack);
        goBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result is set on this path, unlike the submit button.
                onBackPressed();
                finish();
            }
        });
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets back the same intent it sent, with its path, data and flag
                // unchanged.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imageLoader = ImageLoader2.getInstance();

        intent = getIntent();
        initViews();

        // Runs after initViews because it hides the submit button and writes to the image and
        // progress views.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        String flag = intent.getStringExtra(EXTRA_FLAG);
        String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        // With neither a URI nor a path there is nothing to load, and no message is shown.
        if ((uri == null && StringUtils2.isEmpty(imagePath))) {
            return;
        }
        if (ACTION_PREVIEW_IMAGE.equals(intent.getAction())) {
            submitButton.setVisibility(View.GONE);
        }
        // Example: the path is set but the file cannot be decoded and a URI is present, so the URI
        // load runs; with no URI, a failure toast is shown instead.
        if (!StringUtils2.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);

            progressBar.setVisibility(View.GONE);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (uri == null) {
                Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
            } else {
                loadFromUri(uri, flag);
            }
        } else {
            loadFromUri(uri, flag);
        }
    }

    /**
     * savePath is the flag extra, and a null value means the image is only displayed and never
     * stored.
     */
    private void loadFromUri(Uri uri, final String savePath) {
        if (uri == null) {
            ToastUtils.show(this, "图片地址为空");
            return;
        }
        // Both caches are off, so each preview fetches the image again.
        DisplayImageOptions build = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        imageLoader.loadImage(uri.toString(), build, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
                if (savePath != null) {
                    File f = new File(savePath);
                    // An existing file is never overwritten.
                    if (!f.exists()) {
                        saveBitmap(bitmap, f);
                        notifyMediaScanner(f);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void notifyMediaScanner(File f) {
        if (f == null) {
            return;
        }
        // The file URI goes into a scan broadcast so the saved image appears in media listings.
        Uri contentUri = Uri.fromFile(f);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
    }
    /**
     * Save bitmap to file as PNG
     *
     * @param bitmap
     * @param f
     * @return true if successful, false otherwise
     */
    public  boolean saveBitmap(Bitmap bitmap, File f) {
        // A null bitmap or file returns false before any file is opened.
        if (bitmap == null || f == null)
            return false;
        FileOutputStream fOut = null;
        boolean result = true;
        // Any exception while opening, compressing or closing makes the result false, and its
        // stack trace is only printed.
        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            // The stream is closed before the scan notice, so the scanner reads the complete file.
            fOut.close();
            notifyMediaScanner(f);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

}
