/*
 * A process-wide singleton that coordinates face collection during an exam. Camera preview frames
 * from the front and back cameras are wrapped as FrameInfo and handed to a FrameProcessor, but
 * only while that side is enabled. It is its own LifecycleOwner: it is RESUMED from construction,
 * so LiveData observed through it (face data lookup, file download) is delivered until release
 * marks it DESTROYED. It keeps the shared collection state (success flag, cloud file, result,
 * local face file path) and fans out start, update and finish events to callbacks keyed by their
 * owners. FaceUploader sends collected pictures to the cloud disk and reports the resulting object
 * id.
 */
package com.elnoren.mobile.exam.collect;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.upload.CloudUploadConfig;
import com.elnoren.mobile.exam.bean.FaceCollectResult;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import base.core.face.FaceCollectCallback;
import app.client.common.context.AppRuntime;
import app.core.lib.net.ApiResponse;
import base.core.mobile.exam.frame.FrameInfo;
import base.core.mobile.exam.processor.FrameProcessor;
import base.core.mobile.exam.repository.FaceDataRepository;
import base.core.mobile.cloud.upload.CloudUploader;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import app.common.util.StringUtils2;

/**
 * 人脸采集相关，包括采集图片添加、采集图片上传、采集状态改变和采集状态对外抛出等
 */
public class ExamFaceCollector implements LifecycleOwner {

    /**
     * volatile is needed so the double-checked locking in getInstance never publishes a partly
     * built collector to another thread.
     */
    public static volatile ExamFaceCollector instance;

    public boolean frontEnabled;
    public boolean backEnabled;
    public boolean collectSucceeded;
    /**
     * Set by loadFaceData, either at once when the local copy already exists or later, when
     * downloadFile succeeds. Null until then and after release.
     */
    public String filePath;//远程人脸资料下载到本地
    public FaceCollectResult collectResult;
    public FrameProcessor frameProcessor;
    public CloudDiskFile1 cloudFile;//人脸采集上传到网盘的资料
    public FaceCollectCallback uploader;
    /**
     * Marked RESUMED in the constructor and DESTROYED in release. LiveData observers registered
     * with this owner are active only between those two points.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * A concurrent map lets the notify loops run while an ON_DESTROY handler removes an entry.
     * Each owner holds at most one callback.
     */
    public Map<LifecycleOwner, CollectCallback> observers = new ConcurrentHashMap<>();//采集结果通知观察者

    /**
     * The registry is resumed before FaceUploader and FrameProcessor receive this, so anything
     * they observe through it is already active.
     */
    public ExamFaceCollector() {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        uploader = new FaceUploader(this);
        frameProcessor = new FrameProcessor(this);
    }

    /**
     * The null check is repeated inside the lock so that two threads racing here still create only
     * one collector.
     */
    public static ExamFaceCollector getInstance() {
        if (instance == null) {
            synchronized (ExamFaceCollector.class) {
                if (instance == null) {
                    instance = new ExamFaceCollector();
                }
            }
        }
        return instance;
    }

    public FaceCollectCallback getUploader() {
        return uploader;
    }

    public String getFilePath() {
        return filePath;
    }

    public FaceCollectResult getCollectResult() {
        return collectResult;
    }

    public void setCollectResult(FaceCollectResult collectResult) {
        this.collectResult = collectResult;
    }

    public boolean isCollectSucceeded() {
        return collectSucceeded;
    }

    public void setCollectSucceeded(boolean succeeded) {
        this.collectSucceeded = succeeded;
    }

    /**
     * Sets the success flag and the uploaded cloud file together, in one call.
     */
    public void setCollectState(boolean succeeded, CloudDiskFile1 file) {
        this.collectSucceeded = succeeded;
        this.cloudFile = file;
    }

    public CloudDiskFile1 getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudDiskFile1 cloudFile) {
        this.cloudFile = cloudFile;
    }

    /**
     * startFront is called only on enabling. Disabling just clears the flag, so later front frames
     * are dropped in onFrontPreviewFrame, but the processor is not stopped here.
     */
    public void setFrontEnabled(boolean enabled) {
        if (enabled) {
            frameProcessor.startFront();
        }
        this.frontEnabled = enabled;
    }

    /**
     * Same rule as the front side: enabling starts the back processing, and disabling only makes
     * onBackPreviewFrame ignore new frames.
     */
    public void setBackEnabled(boolean enabled) {
        if (enabled) {
            frameProcessor.startBack();
        }
        this.backEnabled = enabled;
    }

    /**
     * Frames are dropped unless backEnabled is set. h and w are stored as the frame's height and
     * width, next to the camera Size.
     */
    public void onBackPreviewFrame(byte[] data, Camera.Size size, int w, int h) {
        if (backEnabled && frameProcessor != null) {
            FrameInfo frame = new FrameInfo();
            frame.front = false;
            frame.data = data;
            frame.size = size;
            frame.height = h;
            frame.width = w;
            frameProcessor.addBackFrame(frame);
        }
    }

    /**
     * Same as the back path, but it marks the frame as front and queues it with addFrontFrame.
     */
    public void onFrontPreviewFrame(byte[] data, Camera.Size size, int w, int h) {
        if (frontEnabled && frameProcessor != null) {
            FrameInfo frame = new FrameInfo();
            frame.front = true;
            frame.data = data;
            frame.size = size;
            frame.height = h;
            frame.width = w;
            frameProcessor.addFrontFrame(frame);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Does nothing for a null owner, an owner already DESTROYED, or an owner already registered,
     * so a second call with the same owner keeps the first callback. When the owner is destroyed,
     * the attached observer removes its entry and then detaches itself.
     */
    public void registerCallback(LifecycleOwner lifecycle, CollectCallback callback) {
        if (lifecycle == null || lifecycle.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || observers.containsKey(lifecycle)) {
            return;
        }
        lifecycle.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    observers.remove(owner);
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        observers.put(lifecycle, callback);
    }

    /**
     * Removes only the map entry. The lifecycle observer added at registration stays attached
     * until the owner is destroyed.
     */
    public void unregisterCallback(LifecycleOwner lifecycle) {
        observers.remove(lifecycle);
    }

    /**
     * Skips entries whose owner is already DESTROYED. An exception thrown by any callback is
     * caught and printed, and the callbacks not yet reached miss this event.
     */
    public void notifyCollectStarted() {
        try {
            if (observers != null) {
                Set<Map.Entry<LifecycleOwner, CollectCallback>> entries = observers.entrySet();
                for (Map.Entry<LifecycleOwner, CollectCallback> entry : entries) {
                    LifecycleOwner key = entry.getKey();
                    CollectCallback callback = entry.getValue();
                    if (callback == null || (key.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)) {
                        continue;
                    }
                    callback.onCollectStart();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same skip and catch rules as notifyCollectStarted, passing the given result to
     * onCollectUpdated.
     */
    public void notifyCollectUpdated(FaceCollectResult result) {
        try {
            if (observers != null) {
                Set<Map.Entry<LifecycleOwner, CollectCallback>> entries = observers.entrySet();
                for (Map.Entry<LifecycleOwner, CollectCallback> entry : entries) {
                    LifecycleOwner key = entry.getKey();
                    CollectCallback callback = entry.getValue();
                    if (callback == null || (key.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)) {
                        continue;
                    }
                    callback.onCollectUpdated(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same skip and catch rules, passing the final result to onCollectFinished.
     */
    public void notifyCollectFinished(FaceCollectResult result) {
        try {
            if (observers != null) {
                Set<Map.Entry<LifecycleOwner, CollectCallback>> entries = observers.entrySet();
                for (Map.Entry<LifecycleOwner, CollectCallback> entry : entries) {
                    LifecycleOwner key = entry.getKey();
                    CollectCallback callback = entry.getValue();
                    if (callback == null || (key.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)) {
                        continue;
                    }
                    callback.onCollectFinished(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marking DESTROYED removes every LiveData observer registered with this collector. Nulling
     * instance makes the next getInstance build a fresh collector with new state. A released
     * object ignores further observe calls, because LiveData skips owners that are already
     * destroyed.
     */
    public void release() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        frontEnabled = false;
        backEnabled = false;
        collectSucceeded = false;
        cloudFile = null;
        if (frameProcessor != null) {
            frameProcessor.release();
        }
        filePath = null;
        collectResult = null;
        instance = null;
    }

    /**
     * Looks up the current account's face data and maps its http address to a path under the
     * external cache dir. It reuses that file when it exists, or otherwise downloads it. The
     * lookup counts only when the response succeeded, result is 1, data is present and the address
     * is not empty; any other case leaves filePath unchanged.
     */
    public void loadFaceData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Context context = AppRuntime.getInstance().getContext();
        String rootPath = context.getExternalCacheDir().getAbsolutePath();
        FaceDataRepository.getInstance()
                .getFaceData(puid)
                .observe(this, new Observer<ApiResponse<DataModel<FaceData>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<DataModel<FaceData>> response) {
                        if (response != null && response.isSuccess()) {
                            DataModel<FaceData> result = response.data;
                            if (result != null && result.getResult() == 1 && result.getData() != null) {
                                String remotePath = result.getData().getHttp();
                                if (!StringUtils2.isEmpty(remotePath)) {
                                    String localPath = FaceDataRepository.getInstance().getLocalPath(rootPath, remotePath);
                                    File file = new File(localPath);
                                    if (file.exists()) {
                                        filePath = localPath;
                                    } else {
                                        downloadFile(remotePath, localPath);
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * A status of 1 means the download finished, and the path it carries becomes filePath. Any
     * other status leaves filePath as it was.
     */
    private void downloadFile(String remotePath, String localPath) {
        FaceDataRepository.getInstance()
                .download(remotePath, localPath)
                .observe(this, new Observer<Result<String>>() {
                    @Override
                    public void onChanged(@Nullable Result<String> result) {
                        if (result != null && result.getStatus() == 1) {
                            String filePath = result.getData();
                            ExamFaceCollector.this.filePath = filePath;
                        }
                    }
                });
    }

    /**
     * Uploads a collected face picture to the cloud disk and exposes the outcome as LiveData, tied
     * to the given lifecycle owner.
     */
    public static class FaceUploader implements FaceCollectCallback {
        public LifecycleOwner lifecycleOwner;

        public FaceUploader(LifecycleOwner lifecycleOwner) {
            this.lifecycleOwner = lifecycleOwner;
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile file) {
            File f = null;
            if (file != null && !StringUtils2.isEmpty(file.getPath())) {
                f = new File(file.getPath());
            }
            if (f == null || !f.exists() || !f.isFile()) {
                MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(0);
                liveData.postValue(result);
                return liveData;
            }

            MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
            CloudUploadConfig config = new CloudUploadConfig();
            config.putRequestParams("uploadtype", "examkeeper");
            CloudUploader.getInstance().upload(lifecycleOwner, config, f, new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object o) {
                    UploadResult uploadResult = new UploadResult();
                    if (o instanceof Result) {
                        Result result = (Result) o;
                        if (result.getStatus() == 1) {
                            CloudDiskFile1 data = (CloudDiskFile1) result.getData();
                            if (data != null) {
                                uploadResult.setStatus(1);
                                uploadResult.setObjectIdStr(data.getObjectId());
                            }
                        }
                    }
                    liveData.postValue(uploadResult);
                }
            });
            return liveData;
        }
    }

    /**
     * Receives the events sent by notifyCollectStarted, notifyCollectUpdated and
     * notifyCollectFinished, and only while its owner is not destroyed.
     */
    public interface CollectCallback {
        void onCollectStart();

        void onCollectUpdated(FaceCollectResult result);

        void onCollectFinished(FaceCollectResult result);
    }
}
