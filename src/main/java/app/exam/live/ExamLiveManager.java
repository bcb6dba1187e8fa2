/*
 * Runs one timed camera live stream for an exam web page and reports each step back to that page.
 * enterLive stores the id, then passes a busy check and a camera plus microphone permission
 * request before startLive builds a floating preview and a LiveStreamer. Every streamer state is
 * forwarded to the page. State 12 starts a one-second tick that adds to elapsed and stops the live
 * once maxTime is reached, and state 30 tears down the shared fields. The page can switch camera
 * or close the live through applyControl, and the host drives pause, resume and destroy.
 */
package app.exam.live;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.exam.view.ExamLiveFloatView;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.google.common.collect.Lists;
import com.tbruyelle.rxpermissions2.RxPermissions;

import common.log.Logger;
import app.common.util.ToastUtils;
import app.main.media.recorder.RecordingManager;

import app.main.feature.webapp.WebAppRegistry;
import app.live.LiveStateChecker;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields describe one live at a time, since each startLive overwrites streamer, floatView and
 * maxTime.
 */
public class ExamLiveManager implements LifecycleOwner {

    /**
     * Empty means no live is bound; enterLive sets it, the state-30 branch clears it, and
     * applyControl compares against it.
     */
    private String liveId = "";//id

    /**
     * Set true on state 12 and false only on state 30, so the gap of a reconnect after an error
     * still counts as pushing.
     */
    private boolean pushing = false;//是否正在推流

    private LiveStreamer streamer;

    private ExamLiveFloatView floatView;//悬浮窗

    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * In milliseconds, matching the 1000 added to elapsed per tick; read from params in startLive.
     */
    private long maxTime;//最大推流时间

    /**
     * Survives a release only when flags report both running and paused, which lets isPreparing
     * see an interrupted live with time left.
     */
    private long elapsed = 0L;//已推流时间

    //定时任务处理器
    private DelayedRunner ticker;

    /**
     * One instance for the manager's whole life; every new DelayedRunner is handed this same task.
     */
    private LiveTimer tickTask = new LiveTimer();

    /**
     * Set by closeLive and applyControl before stopLive, so the state-30 branch zeroes elapsed
     * whatever the flags say.
     */
    private boolean closeAfterStop = false;

    private StateCallback listener;

    /**
     * Backed by static AtomicBooleans, so every LiveFlags instance reads and writes the same two
     * values.
     */
    public static final LiveFlags flags = new LiveFlags();

    /**
     * The instance is built when the JVM initializes this holder, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final ExamLiveManager instance = new ExamLiveManager();

        public static ExamLiveManager get() {
            return instance;
        }
    }

    public static ExamLiveManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The lifecycle starts at CREATED and is later moved only to DESTROYED, in the state-30
     * branch.
     */
    private ExamLiveManager() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    private boolean hasStreamer() {
        return streamer != null;
    }

    /**
     * Release makes LiveStreamer report state 30 synchronously, and the state-30 branch in
     * startLive performs this manager's cleanup.
     */
    private void stopLive() {
        stopCapture();
        releaseStreamer();
    }

    /**
     * Each run adds 1000 ms. With maxTime 3000 the first two runs reschedule, and the third
     * reaches 3000 and stops the live.
     */
    private class LiveTimer implements Runnable {

        @Override
        public void run() {
            elapsed += 1000;
            if (elapsed < maxTime) {
                if (ticker != null) {
                    ticker.schedule();
                }
            } else {
                stopLive();
            }
        }
    }

    /**
     * 恢复推流
     */
    public void resume() {
        // Scheduling posts a fresh full second, so the part of a second between the last tick and
        // pause is never counted.
        if (hasStreamer()) {
            streamer.resume();
        }
        if (ticker != null) {
            ticker.schedule();
        }
    }

    /**
     * 停止推流
     */
    public void stopCapture() {
        if (hasStreamer()) {
            streamer.stopStream();
        }
    }

    //切换摄像头
    public void switchCamera() {
        if (hasStreamer()) {
            streamer.switchCamera();
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    //开启推流
    private void checkAndStart(Activity act, LiveParams params) {
        // Another live or a recording (recording manager state 1) blocks the start, and status 21
        // is sent to the page.
        if (LiveStateChecker.isLiving()) {
            ToastUtils.show(act, R.string.vl_is_living);
            notifyWebView(liveId, 21);
        } else if (RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
            ToastUtils.show(act, R.string.vl_is_recording);
            notifyWebView(liveId, 21);
        } else
            requestPermissions(act, params);
    }


    //请求直播权限
    private void requestPermissions(Activity act, LiveParams params) {
        // Requested in this order, so index 0 of resultState is read as camera and index 1 as
        // audio.
        String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        List<Boolean> resultState = Lists.newArrayListWithCapacity(2);

        // The cast requires act to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        new RxPermissions(((FragmentActivity) act))
                .requestEach(permission)
                .subscribe(res -> {

                    // requestEach emits one result per permission; results are gathered until both
                    // have arrived.
                    resultState.add(res.granted);

                    //是否两个权限均已完成申请
                    if (resultState.size() == 2) {

                        //两个权限是否都已获取
                        if (resultState.get(0) && resultState.get(1)) {
                            // The listener hears of the start before startLive creates the
                            // streamer.
                            if (listener != null) {
                                listener.onLiveStart();
                            }
                            startLive(act, params);
                        } else {

                            //判断具体被拒的权限
                            if (!resultState.get(0)) {
                                ToastUtils.show(act, R.string.public_permission_camera);
                            }

                            if (!resultState.get(1)) {
                                ToastUtils.show(act, R.string.public_permission_record_audio);
                            }

                            // Any denial shows a toast per denied permission and sends status 22
                            // to the page.
                            notifyWebView(liveId, 22);
                        }
                        resultState.clear();
                    }

                });
    }

    //创建悬浮窗
    private void startLive(Activity act, LiveParams params) {

        maxTime = params.getLiveMaxTime();

        floatView = new ExamLiveFloatView(act);

        // The window view must be added before setPreview below hands its preview surface to the
        // streamer.
        floatView.addToWindow();

        streamer = new LiveStreamer();

        // Set before setup and startStreaming, so states reported while starting already reach
        // this handler.
        streamer.setCallback(state -> {

            // Every state reaches the page, including ones with no branch here, such as 11, 13 and
            // 20.
            notifyWebView(liveId, state);

            //推流开始
            if (state == 12) {
                pushing = true;

                // LiveStreamer sends 12 only on its first connection, so one ticker is created per
                // live; a reconnect sends 13 and leaves the running ticker alone.
                ticker = new DelayedRunner();

                ticker.setTask(tickTask);

                ticker.schedule();

                //flags begin
                flags.markRunning();

            //推流器已释放
            } else if (state == 30) {

                liveId = "";

                pushing = false;

                if (ticker != null) {
                    ticker.cancel();
                }

                ticker = null;


                // Read before markStopped below clears both flags. Elapsed is kept only when
                // paused was set while running; for example, running true and paused true keep
                // 20000 ms, so isPreparing stays true.
                if (!flags.isRunning() || !flags.isPaused()) {
                    elapsed = 0L;
                }

                // An explicit close always resets elapsed, even when the flags would keep it.
                if (closeAfterStop) {
                    elapsed = 0L;
                    closeAfterStop = false;
                }

                if (floatView != null) {
                    floatView.removeFromWindow();
                    floatView = null;
                }
                // The streamer released itself before sending 30, so only the reference is dropped
                // here.
                streamer = null;

                // DESTROYED is marked only after elapsed was reset, so an interrupted live whose
                // time is kept leaves the lifecycle unchanged.
                if (elapsed == 0L) {
                    lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                }

                //flags end
                flags.markStopped();

                if (listener != null) {
                    listener.onLiveStop();
                }

            //重试次数用尽
            } else if (state == 23) {
                // stopLive leads to release, which re-enters this callback with state 30 to clean
                // up.
                stopLive();
            }

        });
        // setup must come first, because setPreview and startStreaming do nothing without the
        // KSYStreamer it builds.
        streamer.setup(act);
        streamer.setPreview(floatView.getPreview());
        streamer.startStreaming(params);

    }


    /**
     * liveId is stored before the checks so the 21 or 22 status they may send carries it.
     */
    public void enterLive(Activity act, LiveParams params) {
        this.liveId = params.getLiveId();
        checkAndStart(act, params);
    }


    /**
     * Cancelling the ticker freezes elapsed while paused; resume re-arms it.
     */
    public void pause() {
        if (hasStreamer()) {
            streamer.pause();
        }
        if (ticker != null) {
            ticker.cancel();
        }
    }

    //是否在直播中
    public boolean isLiveActive() {
        // True while pushing and also during an interrupted live that still has time left.
        return pushing || isPreparing();
    }


    public void releaseStreamer() {
        if (hasStreamer()) {
            streamer.release();
        }
    }

    //是否处在推流中断状态
    public boolean isPreparing() {
        // Example: maxTime 60000, elapsed 15000 and pushing false give true; elapsed 0 or 60000
        // gives false.
        return !pushing && elapsed > 0 && elapsed < maxTime;
    }


    //通知网页控制结果
    private void notifyWebView(String liveId, int code) {
        // With no fragment registered under that key, the status is dropped without notice.
        WebAppViewerFragment webFrg = WebAppRegistry.getInstance().getFragment("id_exam_webview");
        if (webFrg != null) {
            JSONObject jsonControl = new JSONObject();
            try {
                jsonControl.put("liveId", liveId);
                jsonControl.put("liveStatus", code);
            } catch (JSONException e) {
                // A put failure is only printed; the event is still sent with whichever fields
                // were set.
                e.printStackTrace();
            }
            webFrg.handleJsEvent("CLIENT_EXAM_LIVE_CONTROL", jsonControl.toString());
        }
    }


    //处理网页发来的直播控制
    public void applyControl(Activity act, LiveControlConfig config) {
        if (config == null) {
            return;
        }
        int targetId = config.getLiveId();
        boolean switchCamera = config.isSwitchCamera();
        int shutdown = config.getEnable();
        // The stored string id is compared with the int id as text, so "42" matches 42. An empty
        // liveId never matches, so controls are ignored while no live is bound.
        if (!TextUtils.isEmpty(liveId) && liveId.equals(String.valueOf(targetId))) {
            if (switchCamera) {
                switchCamera();
            }
            // An enable value of 0 closes the live with the same elapsed reset as closeLive.
            if (shutdown == 0) {
                closeAfterStop = true;
                stopLive();
            }
        } else {
            // A mismatch only logs a message; nothing is sent to the page.
            if (act != null)
                Logger.info(act.getResources().getString(R.string.exam_same_live));
        }
    }

    /**
     * Ends the live at the page's bidding: stops pushing and releases the streamer.
     */
    public void closeLive() {
        // The flag is set first because stopLive runs the state-30 callback synchronously, and
        // that callback reads it.
        closeAfterStop = true;
        stopLive();
    }

    /**
     * Stops the tick and drops the streamer.
     */
    public void destroy() {
        // release still reports 30, so the state-30 branch runs here too and has already nulled
        // streamer before the line below.
        if (ticker != null) {
            ticker.cancel();
        }
        releaseStreamer();
        streamer = null;
    }

    public void setListener(StateCallback listener) {
        this.listener = listener;
    }

    public interface StateCallback {

        void onLiveStart();

        void onLiveStop();
    }

    /**
     * markRunning and markStopped are private but still callable from the enclosing manager;
     * setPaused is the only public writer.
     */
    public static final class LiveFlags {
        private static final AtomicBoolean running = new AtomicBoolean();
        private static final AtomicBoolean paused = new AtomicBoolean();

        private void setRunning(boolean running) {
            LiveFlags.running.set(running);
        }

        public boolean isRunning() {
            return LiveFlags.running.get();
        }

        public void setPaused(boolean paused) {
            LiveFlags.paused.set(paused);
        }

        public boolean isPaused() {
            return LiveFlags.paused.get();
        }

        private void markRunning() {
            setRunning(true);
            setPaused(false);
        }

        private void markStopped() {
            setRunning(false);
            setPaused(false);
        }
    }
}
