/*
 * Handles a bridge call whose JSON parameter names a recognition interface by starting a
 * recognition upload through the shared uploader. A result with status 1 has its raw data stored
 * in the uploader and passed to triggerEvent. The bridge passes itself as the lifecycle owner: its
 * registry is RESUMED at construction and DESTROYED on teardown.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

import com.elnoren.facedetection.UploadResult;
import com.fanzhou.ui.WebClient;

import app.core.module.jsbridge.RecognitionUploader;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

//人脸识别
@JsClientName(name="CLIENT_FACE_REC")
public class FaceRecBridge extends BaseJsClient implements LifecycleOwner {
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public FaceRecBridge(Activity activity, WebClient webClientImpl) {
        super(activity, webClientImpl);
        // Marked RESUMED immediately, so the owner is already active when any recognition starts.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    private void uploadFace(String recInterface) {
        RecognitionUploader.getInstance()
                .startRecognition(webClient.getContext(), this, recInterface, collectResult -> {
                    UploadResult uploadResult = collectResult.getUploadResult();
                    // Any other status, or a null result, is ignored and leaves the stored raw
                    // data unchanged.
                    if (uploadResult != null && uploadResult.getStatus() == 1) {
                        RecognitionUploader.getInstance().setRawData(uploadResult.getRawData());
                        this.triggerEvent(uploadResult.getRawData());
                    }
                });
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(params);
            // A missing key gives no usable value, so no upload starts.
            String recInterface = jsonObj.optString("recInterface");
            if (!StringUtils2.isEmpty(recInterface)) {
                uploadFace(recInterface);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no recognition starts.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // The state changes to DESTROYED before the base class cleanup runs.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        super.destory();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
