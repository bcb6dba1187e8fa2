/*
 * A process-wide singleton that links the face collector with two uploads. startRecognition gives
 * FaceCollector a function that sends the collected picture to the page's address and returns the
 * answer as LiveData. upload posts the stored rawData to another address and reports back on the
 * main thread. Both turn the server's text into an UploadResult through answer.
 */
package app.core.module.jsbridge;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import app.common.util.HttpUtils;
import app.core.mobile.common.ThreadPools;
import lib.study.facecollect.FaceCollectListener;

/**
 * Face recognition for pages: collects the user's face, sends it to the recognition address the
 * page names and keeps the latest answer (the raw data), which a page can later have sent to
 * another address. Listeners hear an upload result: status 1 with the server's answer as raw data,
 * or status 0.
 */
public class RecognitionUploader {
    private static final RecognitionUploader INSTANCE = new RecognitionUploader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String rawData;

    public static RecognitionUploader getInstance() {
        return INSTANCE;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * Opens the face detector; the picture collected goes to recInterface.
     */
    public void startRecognition(Context context, final LifecycleOwner owner, final String recInterface,
                                 FaceCollectListener listener) {
        // The function returns its LiveData at once. The result arrives later through postValue,
        // which may be called from a worker thread.
        FaceCollector.getInstance().startCollect(context, FaceDetectorActivity3.class, listener, file -> {
            final MutableLiveData<UploadResult> result = new MutableLiveData<>();
            // With no file or no path there is nothing to send, so an untouched UploadResult is
            // posted without any network call.
            if (file == null || file.getPath() == null) {
                result.postValue(new UploadResult());
                return result;
            }
            ThreadPools.getExecutor().execute(() -> result.postValue(answer(HttpUtils.upload(recInterface,
                    new HashMap<String, String>(), Collections.singletonMap("file", new File(file.getPath()))))));
            return result;
        });
    }

    /**
     * Sends the latest recognition answer to the address; the listener hears the server's answer
     * unless the owner is gone by then.
     */
    public void upload(Context context, final LifecycleOwner owner, final String address,
                       final FaceCollectListener listener) {
        // rawData is read once, on the calling thread, so a later setRawData does not change this
        // request; a null value is sent as empty text.
        final String sent = rawData == null ? "" : rawData;
        ThreadPools.getExecutor().execute(() -> {
            final UploadResult result = answer(HttpUtils.post(address,
                    Collections.<NameValuePair>singletonList(new BasicNameValuePair("rawData", sent))));
            // The answer is delivered on the main thread and is dropped if the owner reached
            // DESTROYED while the request was running.
            mainHandler.post(() -> {
                if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    listener.onCollectResult(new CollectResult(result, 0));
                }
            });
        });
    }

    private static UploadResult answer(String answer) {
        UploadResult result = new UploadResult();
        // Only null counts as no answer. Any text sets status 1 and is kept as the raw data.
        if (answer != null) {
            result.setStatus(1);
            result.setRawData(answer);
        }
        return result;
    }
}
