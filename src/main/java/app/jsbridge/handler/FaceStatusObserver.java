/*
 * Relays each upload result it observes into a mediator LiveData. Observers of the mediator then
 * see the same values as the source this observer is attached to.
 */
package app.jsbridge.handler;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;

/**
 * Hands the upload result, once the stored face is updated, on to the collector's LiveData.
 */
public class FaceStatusObserver implements Observer<UploadResult> {
    private final FaceRecognitionBlink.UploadCallback callback;
    private final MediatorLiveData<UploadResult> result;

    public FaceStatusObserver(FaceRecognitionBlink.UploadCallback callback, MediatorLiveData<UploadResult> result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onChanged(@Nullable UploadResult uploadResult) {
        // postValue may be called from any thread; the mediator's observers get the value later on
        // the main thread, and of several quick posts only the latest may arrive.
        result.postValue(uploadResult);
    }
}
