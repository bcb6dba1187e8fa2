/*
 * Lets the page start a photo text recognition: handle opens the camera screen with a temp output
 * path and the general content type, and the result comes back through onActivityResult under
 * REQUEST_CODE_OCR. On success a toast is shown and the photo at the temp path is passed to
 * OcrHelper. If the recognized words are non-empty, they open RecognitionActivity with the text
 * under receive_content.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.elnoren.mobile.recognition.RecognitionActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.mobile.main.ocr.OcrHelper;
import app.mobile.main.ocr.TempFileProvider;
import app.common.util.ToastUtils;

/**
 * 拍照识别
 */
@JsClientName(name = "CLIENT_PHOTO_OCR")
public class OcrClient extends BaseJsClient {
    /**
     * Request code that ties the camera result to this client; onActivityResult ignores any other
     * code.
     */
    public static final int REQUEST_CODE_OCR = 1;

    public Activity hostActivity;

    public OcrClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }

    private void startCamera() {
        Intent the_intent = new Intent(hostActivity, CameraActivity.class);
        the_intent.putExtra("outputFilePath",
                TempFileProvider.getTempFile(hostActivity).getAbsolutePath());
        the_intent.putExtra("contentType", "general");
        startForResult(the_intent, REQUEST_CODE_OCR);
    }

    @Override
    public void handle(String params) {
        // Without a host activity nothing is started.
        if (hostActivity != null) {
            startCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OCR && resultCode == Activity.RESULT_OK) {
            ToastUtils.show(hostActivity, "识别中....");
            // The path is fetched again from TempFileProvider, so recognition reads the file the
            // camera was told to write only if getTempFile returns the same path both times.
            OcrHelper.recognize(hostActivity,
                    TempFileProvider.getTempFile(hostActivity).getAbsolutePath(),
                    new OcrHelper.ResultCallback() {
                        @Override
                        public void onResult(String words) {
                            if (!TextUtils.isEmpty(words)) {
                                Intent intent = new Intent(hostActivity, RecognitionActivity.class);
                                intent.putExtra("receive_content", words);
                                hostActivity.startActivity(intent);
                            }
                        }
                    });
        }
    }
}
