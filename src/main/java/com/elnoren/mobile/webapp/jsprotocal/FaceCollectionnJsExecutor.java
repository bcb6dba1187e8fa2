/*
 * Bridges a web page to face collection, timed capture, exam live streaming and screen snapshots,
 * reporting back to the page through triggerJs. handle parses the page's enable config: disabling
 * tears everything down, while enabling either reports a missing camera permission or shows the
 * float window, binds lifecycle-scoped callbacks and starts or stops the capture timer. Camera
 * frames go to ExamFaceCollector, which first collects the front camera and then, after a switch,
 * the back camera; the finished result goes to the page under CLIENT_SNAPSHOT or
 * CLIENT_FACE_COLLECTION. Screen-capture events get a media-projection grant, write a temporary
 * JPEG, upload it and feed the upload outcome back into the collector. While a live is active,
 * face collection and the timer give way to it, and all state is shared through these fields,
 * singletons and one Handler.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.upload.CloudUploadConfig;
import com.elnoren.mobile.exam.bean.FaceCollectResult;
import com.elnoren.mobile.exam.collect.ExamFaceCollector;
import com.elnoren.mobile.exam.view.FaceCollectionController;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.core.base.json.GsonFactory;
import app.core.lib.base.ActivityVisibilityListener;
import app.client.common.context.AppRuntime;
import app.core.lib.base.AppStateListener;
import app.common.util.DensityUtils;
import base.core.mobile.cloud.upload.CloudUploader;
import lib.app.module.collect.event.FaceCollectEvent;
import app.common.util.ToastUtils;
import app.exam.live.ExamLiveManager;
import app.main.feature.webapp.WebAppRegistry;
import lib.app.module.exam.live.event.ExamLiveEvent;
import lib.app.module.exam.live.event.OpenExamLiveEvent;
import lib.app.module.exam.session.ExamLiveSession;
import lib.app.module.exam.timer.ExamTimerManager;
import lib.app.module.exam.timer.TempFileUtils;
import app.jsbridge.JsClientName;
import lib.app.module.webapp.ResumeCallback;
import app.jsbridge.ScreenCaptureHelper;
import app.jsbridge.handler.BaseJsClient;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * JS client registered under "CLIENT_FACE_COLLECTION": drives camera face collection, periodic
 * capture timing, exam live streaming and screen snapshots for the hosting web page, reporting
 * back through triggerJs.
 */
@JsClientName(name = "CLIENT_FACE_COLLECTION")
public class FaceCollectionnJsExecutor extends BaseJsClient {

    /**
     * Set from "enable" on every handle call, where 1 means enabled; the lifecycle observers and
     * delayed tasks read it when they run, not when they were posted.
     */
    public int enableState = 0;
    /**
     * Set from "enableCapture" and treated as 1 when the key is absent; only the value 1 lets the
     * capture timer start or record.
     */
    public int captureEnabled = 0;
    /**
     * Comes from the screen-capture event, not from handle, and is only echoed in CLIENT_SNAPSHOT
     * payloads.
     */
    public String funConfig;//功能配置字段
    /**
     * Passed unchanged to ExamTimerManager; it keeps its earlier value when an enable call carries
     * no "data" object.
     */
    public long internalTime = 0; //抓拍时间间隔
    /**
     * Comes from handle's data.funconfig and is echoed in recognizeStatus messages and in
     * unsuccessful collect results.
     */
    public String dataFunConfig = "";
    /**
     * Filled by openExamLive just before bindExamLive hands it to enterLive.
     */
    public LiveParams liveParams;
    /**
     * Cached media-projection grant from onActivityResult, so later capture events can start
     * without showing the permission dialog again.
     */
    public Intent screenCaptureIntent;
    /**
     * 截屏操作
     */
    public static final int SCREEN_CAPTURE_REQUEST_CODE = 18504;
    /**
     * Subdirectory of the external cache directory where createCaptureFilePath places snapshot
     * files.
     */
    public static final String TEMP_DIR_NAME = "screen_capture_temp";
    public static final String FILE_NAME_PREFIX = "screen_capture_";

    /**
     * Every delayed task in this class runs here, and removeCallbacksAndMessages(null) cancels all
     * of them at once, including a pending float-window show or timer restart.
     */
    public Handler handler = new Handler();

    public FaceCollectionnJsExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Needed for the @Subscribe methods below; destory unregisters it.
        EventBus.getDefault().register(this);
        // Only a WebAppViewerActivity host gets the resume callback, which releases the live
        // capture session on each resume.
        if (activity instanceof WebAppViewerActivity) {
            ((WebAppViewerActivity) activity).getResumeCallbackHolder().addCallback(new ScreenCaptureListener());
        }
    }

    @Override
    public void handle(String jsonObjectParam) {
        // An empty payload changes no state.
        if (StringUtils2.isEmpty(jsonObjectParam)) {
            return;
        }
        handleEnableConfig(jsonObjectParam);
    }

    /**
     * Sends recognizeStatus 1 together with dataFunConfig; used when the camera permission is
     * missing and when the float-window camera reports an error.
     */
    private void sendRecognizeStatus() {
        try {
            JSONObject o = new JSONObject();
            o.put("recognizeStatus", 1);
            o.put("funconfig", dataFunConfig);
            triggerJs("CLIENT_FACE_COLLECTION", o.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindExamLive() {
        // Face collection is switched off and on around live start and stop, each time after
        // checking isLiveActive.
        ExamLiveManager.getInstance().setListener(new ExamLiveManager.StateCallback() {
            @Override
            public void onLiveStart() {
                if (!ExamLiveManager.getInstance().isLiveActive()) {
                    stopFaceCollection();
                }
            }

            @Override
            public void onLiveStop() {
                if (!ExamLiveManager.getInstance().isLiveActive()) {
                    startFaceCollection();
                }
            }
        });
        // The live reports its states to the page registered as the exam page.
        WebAppRegistry.getInstance().register("id_exam_webview", getViewerFragment());
        /* 进入在线考试直播 */
        ExamLiveManager.getInstance().enterLive(activity, liveParams);
        // The host must implement LifecycleOwner here, otherwise the cast throws
        // ClassCastException.
        final LifecycleOwner host = (LifecycleOwner) getHost();
        host.getLifecycle().addObserver(activityObserver);

        // When the live manager's lifecycle is destroyed, both this observer and activityObserver
        // are removed, so activity pause and resume stop driving a finished live.
        ExamLiveManager.getInstance().getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    host.getLifecycle().removeObserver(activityObserver);
                }
            }
        });
    }


    /**
     * Disables both front and back collection and hides the window; clearing the handler also
     * drops a pending startFaceCollection task.
     */
    private void stopFaceCollection() {
        ExamFaceCollector.getInstance().setFrontEnabled(false);
        ExamFaceCollector.getInstance().setBackEnabled(false);
        FaceCollectionController.getInstance().hideFloatWindow();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing while a live is active; otherwise, after 100 ms, it shows the window only if
     * enableState is 1 and restarts the timer only if captureEnabled is 1.
     */
    private void startFaceCollection() {
        if (!ExamLiveManager.getInstance().isLiveActive()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (enableState == 1) {
                        FaceCollectionController.getInstance().showFloatWindow(activity);
                    }
                    if (captureEnabled == 1) {
                        ExamTimerManager.getInstance().start(internalTime);
                    }
                }
            }, 100);
        }
    }

    /**
     * Attached in bindFaceCallbacks. On resume with collection enabled it shows the window one
     * second later, or reports the missing permission; on pause it stops collection exactly as
     * stopFaceCollection does.
     */
    public GenericLifecycleObserver cameraObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            } else if (event == Lifecycle.Event.ON_RESUME) {
                if (enableState == 1) {
                    if (hasCameraPermission()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the activity may have left the resumed
                                // state during the one-second delay.
                                if (isActivityResumed()) {
                                    FaceCollectionController.getInstance().showFloatWindow(activity);
                                }
                            }
                        }, 1000);
                    } else {
                        sendRecognizeStatus();
                    }

                }
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                ExamFaceCollector.getInstance().setFrontEnabled(false);
                ExamFaceCollector.getInstance().setBackEnabled(false);
                FaceCollectionController.getInstance().hideFloatWindow();
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Only acts while a live is active: when the live flags read both paused and running the whole
     * capture session is released, otherwise the live is just paused.
     */
    private void pauseLiveRecording() {
        if (ExamLiveManager.getInstance().isLiveActive()) {
            if (ExamLiveManager.flags.isPaused() && ExamLiveManager.flags.isRunning()) {
                releaseCaptureSession();
            } else {
                ExamLiveManager.getInstance().pause();
            }
        }
    }


    /**
     * Attached in bindExamLive and driven by the host activity: resume restores the live only
     * while enableState is 1, while pause always goes to pauseLiveRecording.
     */
    public GenericLifecycleObserver activityObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            } else if (event == Lifecycle.Event.ON_RESUME) {
                if (enableState == 1) {
                    resumeLiveCapture();
                }
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                pauseLiveRecording();
            }
        }
    };

    private void resumeLiveCapture() {
        // The 200 ms delay is followed by a fresh resumed check; a live that is still preparing is
        // bound again from scratch, otherwise it is resumed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                if (ExamLiveManager.getInstance().isLiveActive()) {
                    if (ExamLiveManager.getInstance().isPreparing()) {
                        bindExamLive();
                    } else {
                        ExamLiveManager.getInstance().resume();
                    }
                }
            }
        }, 200);
    }

    /**
     * Reached when the page sends enable 0 and from destory; it releases the collector, controller
     * and timer singletons along with the activity and app-state listeners.
     */
    private void destroyFaceCollection() {
        stopFaceCollection();
        final LifecycleOwner host = (LifecycleOwner) getHost();
        host.getLifecycle().removeObserver(activityObserver);
        AppRuntime.getInstance().removeAppStateListener(activityLifecycleCallback);
        FaceCollectionController.getInstance().release();
        ExamFaceCollector.getInstance().release();
        ExamTimerManager.getInstance().stop();
    }

    private boolean hasCameraPermission() {
        // Checked on every call against the application context, so a permission granted later
        // counts on the next enable call or camera resume.
        return ContextCompat.checkSelfPermission(AppRuntime.getInstance().getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false when the host is not a LifecycleOwner, which keeps the float window hidden in
     * that case.
     */
    private boolean isActivityResumed() {
        return getHost() instanceof LifecycleOwner && ((LifecycleOwner) getHost()).getLifecycle()
                .getCurrentState() == Lifecycle.State.RESUMED;
    }

    /**
     * Receives camera output from the float window and routes each preview frame to front or back
     * collection according to isAntecedence.
     */
    public FaceCollectionController.FrameListener faceCollectionCallback = new FaceCollectionController.FrameListener() {
        @Override
        public void onPicture(byte[] data, int length) {

        }

        @Override
        public void onFrame(byte[] data, Camera.Size size, int width, int height, boolean isAntecedence) {
            if (isAntecedence) {
                // The collector receives height before width, in that order; keep that order if
                // this call changes.
                ExamFaceCollector.getInstance().onFrontPreviewFrame(data, size, height, width);
            } else {
                ExamFaceCollector.getInstance().onBackPreviewFrame(data, size, height, width);
            }
        }

        @Override
        public void onError(String msg) {
            sendRecognizeStatus();
        }
    };

    /**
     * Collection order: onCollectStart switches to camera 1, onCollectUpdated switches to camera 0
     * and then enables back collection, and onCollectFinished reports the outcome.
     */
    public ExamFaceCollector.CollectCallback examFaceCallback = new ExamFaceCollector.CollectCallback() {
        @Override
        public void onCollectUpdated(FaceCollectResult collectResult) {
            FaceCollectionController.getInstance().switchCamera(0);
            // The result is stored and back collection enabled 500 ms after the switch request, so
            // frames arriving right after switchCamera(0) are not yet taken as back frames.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExamFaceCollector.getInstance().setCollectResult(collectResult);
                    ExamFaceCollector.getInstance().setBackEnabled(true);
                }
            }, 500);
        }

        @Override
        public void onCollectFinished(FaceCollectResult result) {
            // A successful collection goes out as a CLIENT_SNAPSHOT payload. Any other outcome
            // sends the raw result JSON, carrying dataFunConfig, to CLIENT_FACE_COLLECTION.
            if (ExamFaceCollector.getInstance().isCollectSucceeded()) {
                sendCollectResult(result);
            } else {
                String resultStr = "";
                try {
                    result.setFunConfig(dataFunConfig);
                    resultStr = GsonFactory.toJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If serialisation fails, an empty string is still sent to the page.
                triggerJs("CLIENT_FACE_COLLECTION", resultStr);
            }
        }

        @Override
        public void onCollectStart() {
            FaceCollectionController.getInstance().switchCamera(1);
        }
    };

    private void handleEnableConfig(String jsonStr) {
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            // A missing "enable" key reads as 0 and so tears collection down.
            enableState = jsObj.optInt("enable");
            captureEnabled = jsObj.optInt("enableCapture", 1);
            // Example: {"enable":1,"enableCapture":0,"data":{"internalTime":30,"funconfig":"a"}}
            // stores 30 and "a", then with permission shows the window if resumed, binds callbacks
            // and stops the timer.
            if (enableState == 0) {
                destroyFaceCollection();
            } else {
                JSONObject jsonObject = jsObj.optJSONObject("data");
                // Without a "data" object the earlier interval and funconfig stay in effect.
                if (jsonObject != null) {
                    internalTime = jsonObject.optLong("internalTime");
                    dataFunConfig = jsonObject.optString("funconfig");
                }
                if (hasCameraPermission()) {
                    if (isActivityResumed()) {
                        FaceCollectionController.getInstance().showFloatWindow(activity);
                    }

                    bindFaceCallbacks();

                    if (captureEnabled == 1) {
                        ExamTimerManager.getInstance().start(internalTime);
                    } else {
                        ExamTimerManager.getInstance().stop();
                    }
                    AppRuntime.getInstance().addAppStateListener(activityLifecycleCallback);
                } else {
                    sendRecognizeStatus();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks are registered against the host lifecycle only when the host is a LifecycleOwner;
     * cameraObserver is removed again once the controller's own lifecycle is destroyed.
     */
    private void bindFaceCallbacks() {
        if (getHost() instanceof LifecycleOwner) {
            final LifecycleOwner host = (LifecycleOwner) getHost();
            ExamFaceCollector.getInstance().registerCallback(host, examFaceCallback);
            FaceCollectionController.getInstance().registerListener(host, faceCollectionCallback);

            host.getLifecycle().addObserver(cameraObserver);

            FaceCollectionController.getInstance().getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        host.getLifecycle().removeObserver(cameraObserver);
                    }
                }
            });
        }
    }

    /**
     * App-level visibility: in the foreground a running live is resumed or, without one, the timer
     * restarts when capture is enabled; in the background the live pauses or the timer stops.
     */
    public AppStateListener activityLifecycleCallback = new ActivityVisibilityListener() {
        @Override
        public void onForeground(Activity activity) {
            if (ExamLiveManager.getInstance().isLiveActive()) {
                ExamLiveManager.getInstance().resume();
            } else {
                if (captureEnabled == 1) {
                    ExamTimerManager.getInstance().start(internalTime);
                }
            }
        }

        @Override
        public void onBackground(Activity activity) {
            if (ExamLiveManager.getInstance().isLiveActive()) {
                ExamLiveManager.getInstance().pause();
            } else {
                ExamTimerManager.getInstance().stop();
            }
        }
    };

    /**
     * Takes the collector's cloud file and then clears its success flag and file so the next round
     * starts empty. captureStatus is the file's cloud type, or 0 without a file.
     */
    private void sendCollectResult(FaceCollectResult result) {
        final CloudDiskFile1 fi = ExamFaceCollector.getInstance().getCloudFile();
        ExamFaceCollector.getInstance().setCollectSucceeded(false);
        ExamFaceCollector.getInstance().setCloudFile((CloudDiskFile1) null);
        if (captureEnabled == 1) {
            ExamTimerManager.getInstance().record(internalTime, internalTime);
        }
        int type = fi == null ? 0 : fi.getCloudType();
        // collectStatus is 1 only when both ids are non-empty; for example back "b" and front ""
        // gives 0.
        boolean isFusion = !StringUtils2.isEmpty(result.getBackObjectId()) && !StringUtils2.isEmpty(result.getObjectId());
        triggerJs("CLIENT_SNAPSHOT",
                setJsonObjMsg(type, fi, result.getBackObjectId(), result.getObjectId(), isFusion ? 1 : 0));
    }

    //------------------------------- 以下是截屏部分的代码

    @Subscribe
    public void openExamLive(final OpenExamLiveEvent event) {
        // Ignored once the activity is finishing; otherwise the live parameters are stored and the
        // live bound after 100 ms.
        if (activity.isFinishing()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveParams = event.getLiveParams();
                bindExamLive();
            }
        }, 100);
    }

    @Subscribe
    public void controlExamLive(ExamLiveEvent liveEvent) {
        if (activity.isFinishing()) {
            return;
        }
        // Enters the live directly, without the state callback, page registration or activity
        // observer that bindExamLive attaches.
        ExamLiveManager.getInstance().enterLive(activity, liveEvent.getLiveParams());
    }

    //启动截屏功能
    @Subscribe
    public void controlScreenCapture(FaceCollectEvent event) {
        // Ignored while finishing or during an active live, and only events whose data has enable
        // 1 start a capture.
        if (activity.isFinishing()) {
            return;
        }
        if (ExamLiveManager.getInstance().isLiveActive()) {
            return;
        }
        if (event.getData() != null && event.getData().getEnable() == 1) {
            funConfig = event.getData().getFunconfig();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Three paths: a helper that is already recording starts without an intent, a
                // cached grant is reused, and otherwise the system permission dialog is shown,
                // whose answer arrives in onActivityResult.
                if (ScreenCaptureHelper.getInstance().isRecording()) {
                    // start capture session
                    ScreenCaptureHelper.getInstance().start(activity.getApplicationContext(), null, screenCaptureCallback, createCaptureFilePath(), "");
                } else if (screenCaptureIntent != null) {
                    ScreenCaptureHelper.getInstance().start(activity.getApplicationContext(), screenCaptureIntent, screenCaptureCallback, createCaptureFilePath(), "");
                } else {
                    // request media projection permission of screen capture
                    MediaProjectionManager mpManager =
                            (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    startForResult(mpManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
                }
            } else {
                // Screen capture needs Lollipop or later, so older systems only get a toast saying
                // the version is too low.
                ToastUtils.show(activity, "版本过低,无法截屏");
            }
        }
    }

    private String createCaptureFilePath() {
        // The resulting path looks like <external
        // cache>/screen_capture_temp/screen_capture_<millis>.jpg, with the directory created on
        // demand.
        String tempPath = AppRuntime.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator + TEMP_DIR_NAME;
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String fileName = FILE_NAME_PREFIX + System.currentTimeMillis() + ".jpg";
        return tempPath + File.separator + fileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pop-up dialog confirm that the request of media projection permission is accepted
        if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                screenCaptureIntent = data;
                ScreenCaptureHelper.getInstance().setCaptureIntent(DensityUtils.getScreenDensity(activity));
                // start capture session
                ScreenCaptureHelper.getInstance().start(activity.getApplicationContext(), data,
                        screenCaptureCallback, createCaptureFilePath(), "");
            } else {
                ExamFaceCollector.getInstance().setFrontEnabled(true);
                CloudDiskFile1 fi = new CloudDiskFile1();
                fi.setCloudType(-1);
                ExamFaceCollector.getInstance().setCollectState(true, fi);
            }
        }
    }

    /**
     * Capture start stops the timer, a captured file is uploaded while the activity is alive, and
     * a capture error reports cloud type 0.
     */
    public ScreenCaptureHelper.CaptureListener screenCaptureCallback = new ScreenCaptureHelper.CaptureListener() {
        @Override
        public void onStart() {
            ExamTimerManager.getInstance().stop();
        }

        @Override
        public void onCaptured(String fileName) {
            if (activity != null && !activity.isFinishing()) {
                File imageFile = new File(fileName);
                uploadSnapshot(imageFile);
            }
        }

        @Override
        public void onError(String msg) {
            CloudDiskFile1 fi = new CloudDiskFile1();
            fi.setCloudType(0);//上传失败
            ExamFaceCollector.getInstance().setFrontEnabled(true);
            ExamFaceCollector.getInstance().setCollectState(true, fi);
        }
    };

    /**
     * Payload used when no image file exists: empty face ids and collectStatus 0.
     */
    private String buildSnapshotJsonShort(int type, CloudDiskFile1 fi) {
        return setJsonObjMsg(type, fi, "", "", 0);
    }

    /**
     * Builds the CLIENT_SNAPSHOT JSON; objectId is "" when the file or its id is missing, and
     * org.json drops the funconfig key when funConfig is null.
     */
    private String setJsonObjMsg(int type, CloudDiskFile1 fi, String backfaceId, String frontfaceId, int collectionStatus) {
        JSONObject o = new JSONObject();
        try {
            o.put("objectId", fi != null && !StringUtils2.isEmpty(fi.getObjectId()) ? fi.getObjectId() : "");
            o.put("backFaceId", backfaceId);
            o.put("frontFaceId", frontfaceId);
            o.put("captureStatus", type);
            o.put("collectStatus", collectionStatus);
            o.put("funconfig", funConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * A missing file goes straight to the page with captureStatus -1. Otherwise the upload outcome
     * goes to the collector as cloud type 1 when a file comes back, or 0 in every other case.
     */
    private void uploadSnapshot(final File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            triggerJs("CLIENT_SNAPSHOT", buildSnapshotJsonShort(-1, null));
            return;
        }
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("uploadtype", "examkeeper");
        CloudUploader.getInstance().upload((LifecycleOwner) getHost(), config, imageFile, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object object) {
                if (object instanceof Result) {
                    Result result = (Result) object;
                    if (result.getStatus() == 1) {
                        CloudDiskFile1 fi = (CloudDiskFile1) result.getData();
                        if (fi != null) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            fi.setCloudType(1);
                            ExamFaceCollector.getInstance().setFrontEnabled(true);
                            ExamFaceCollector.getInstance().setCollectState(true, fi);
                        } else {
                            CloudDiskFile1 fif = new CloudDiskFile1();
                            fif.setCloudType(0);
                            ExamFaceCollector.getInstance().setFrontEnabled(true);
                            ExamFaceCollector.getInstance().setCollectState(true, fif);
                        }
                    } else {
                        CloudDiskFile1 fi = new CloudDiskFile1();
                        fi.setCloudType(0);
                        ExamFaceCollector.getInstance().setFrontEnabled(true);
                        ExamFaceCollector.getInstance().setCollectState(true, fi);
                    }
                } else {
                    CloudDiskFile1 fi = new CloudDiskFile1();
                    fi.setCloudType(0);
                    ExamFaceCollector.getInstance().setFrontEnabled(true);
                    ExamFaceCollector.getInstance().setCollectState(true, fi);
                }
                // The temporary snapshot is deleted after every outcome handled above.
                TempFileUtils.delete(imageFile);
            }
        });
    }

    /**
     * Clearing the listener as well means later live start and stop no longer toggle face
     * collection.
     */
    private void releaseCaptureSession() {
        ExamLiveManager.getInstance().stopCapture();
        ExamLiveManager.getInstance().releaseStreamer();
        ExamLiveManager.getInstance().setListener(null);
    }

    @Override
    public void destory() {
        // Pending tasks are cancelled first so none can run against the state released below.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        destroyFaceCollection();
        ExamLiveSession.clear();
        ScreenCaptureHelper.getInstance().release();
        super.destory();
    }

    /**
     * Added to the activity's resume callbacks by the constructor, so each resume releases the
     * live capture session.
     */
    public class ScreenCaptureListener implements ResumeCallback {
        private ScreenCaptureListener() {
        }

        @Override
        public void onResume() {
            releaseCaptureSession();
        }
    }
}
