/*
 * Stand-in for the face-detection library's collector (com.elnoren.facedetection), which can't be
 * had here. It opens the given detector screen for one collection; the screen hands its picture
 * back through collected(), which uploads it with the caller's callback and tells the listener the
 * upload's result. The stand-in's liveness check always passes (1).
 */
package com.elnoren.facedetection;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;

import base.core.face.FaceCollectCallback;
import lib.study.facecollect.FaceCollectListener;

public class FaceCollector {

    private static final FaceCollector INSTANCE = new FaceCollector();

    private FaceCollectListener listener;
    private FaceCollectCallback callback;

    public static FaceCollector getInstance() {
        return INSTANCE;
    }

    public void startCollect(Context context, Fragment fragment, Class<?> detector,
                             FaceCollectListener listener, FaceCollectCallback callback) {
        startCollectWithConfig(context, fragment, detector, new CollectConfig(), listener, callback);
    }

    /** Opens the detector screen from the context, for callers that have no fragment. */
    public void startCollect(Context context, Class<?> detector, FaceCollectListener listener,
                             FaceCollectCallback callback) {
        this.listener = listener;
        this.callback = callback;
        context.startActivity(new Intent(context, detector));
    }

    public void startCollectWithConfig(Context context, Fragment fragment, Class<?> detector, CollectConfig config,
                                       FaceCollectListener listener, FaceCollectCallback callback) {
        this.listener = listener;
        this.callback = callback;
        fragment.startActivity(new Intent(context, detector)
                .putExtra("collectType", config.getCollectType())
                .putExtra("openUpload", config.getOpenUpload()));
    }

    /** Called by the detector screen with the picture it collected. */
    public void collected(CollectFile file) {
        final FaceCollectListener target = listener;
        if (callback == null || target == null) {
            return;
        }
        final LiveData<UploadResult> upload = callback.upload(file);
        upload.observeForever(new Observer<UploadResult>() {
            @Override
            public void onChanged(@Nullable UploadResult result) {
                upload.removeObserver(this);
                target.onCollectResult(new CollectResult(result, 1));
            }
        });
    }
}
