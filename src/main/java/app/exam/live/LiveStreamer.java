/*
 * Wraps one KSYStreamer: it configures the streamer once, starts camera preview and the push, and
 * turns the streamer's info and error callbacks into integer states for a single StreamerCallback.
 * One Handler carries all deferred work. Most errors stop the push and restart it after 3 s, a
 * camera service exit restarts only the preview after 5 s, and each error that does not return
 * early posts state 20 one second later. A successful connection resets the retry count, and
 * release cancels all pending work and reports 30.
 */
package app.exam.live;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.elnoren.mobile.live.LiveParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import common.log.Logger;
import app.common.util.ToastUtils;

public class LiveStreamer implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {

    /**
     * Null before setup and after release; each operation checks it and does nothing while it is
     * null.
     */
    private KSYStreamer ksyStreamer;
    private Context context;
    /**
     * The same id serves the first preview and the RetryTask preview restart.
     */
    private int cameraId = 1;
    /**
     * Start, status and retry posts all share this Handler, so release can drop them in one call.
     */
    private final Handler handler = new Handler();
    private StreamerCallback callback;
    private LiveParams params;//推流参数
    /**
     * Counts reconnect attempts since the last successful connection or release.
     */
    private int retryCount = 0;//重试次数
    /**
     * Separates the first connection, reported as 12, from later reconnections, reported as 13.
     */
    private boolean streamStarted = false;

    private StartStreamTask startTask = new StartStreamTask();

    private StatusTask statusTask = new StatusTask();

    private RetryTask retryTask = new RetryTask();

    private boolean hasStreamer() {
        return ksyStreamer != null;
    }

    public void switchCamera() {
        if (hasStreamer()) {
            ksyStreamer.switchCamera();
        }
    }

    @Override
    public void onError(int type, int erroDetail1, int erroDetail2) {
        // This switch only logs, and for camera and microphone open failures it also shows a toast
        // through the context stored by setup.
        switch (type) {
            case -1004:
                Logger.debug("视频编码器初始化失败");
                break;
            case -1003:
                Logger.debug("视频编码失败");
                break;
            case -1011:
                Logger.debug("音频编码失败");
                break;
            case -1008:
                Logger.debug("音频编码初始化失败");
                break;
            case -1006:
                Logger.debug("网络连接失败");
                break;
            case -1009:
                Logger.debug("URL域名解析失败");
                break;
            case -1010:
                Logger.debug("向服务器推流失败");
                break;
            case -1007:
                Logger.debug("网络连接断开");
                break;
            case -2006:
                Logger.debug("系统Camera服务进程退出");
                break;
            case -2001:
                Logger.debug("摄像头未知错误");
                ToastUtils.show(context, "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -2002:
                Logger.debug("打开摄像头失败");
                ToastUtils.show(context, "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2005:
                Logger.debug("录音开启未知错误");
                ToastUtils.show(context, "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2003:
                Logger.debug("录音开启失败");
                ToastUtils.show(context, "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2004:
                Logger.debug("音频采集PTS差值超过：" + erroDetail1 + "ms");
                break;
            default:
                Logger.debug("onError() what：" + type + " msg1：" + erroDetail1 + " msg2：" + erroDetail2);
                break;
        }

        // This switch picks the recovery. Camera and microphone open failures get none. -2004 and
        // every unlisted code fall to default and reconnect.
        switch (type) {

            case -2005:
            case -2003:
            case -2002:
            case -2001:
                break;
            case -2006:
                //系统相机服务进程退出，可在5s后尝试重新startCameraPreviw以恢复
                if (hasStreamer()) {
                    ksyStreamer.stopCameraPreview();
                }
                // RetryTask restarts only the camera preview; the push itself is not restarted.
                handler.postDelayed(retryTask, 5000);
                break;
            default:
                // Example: three StartStreamTask runs without a successful connection leave
                // retryCount at 3, so the next error reports 23 and returns, skipping the
                // reconnect and the status post. The early return happens only when a callback is
                // set.
                if (retryCount == 3) {//重试3次
                    if (callback != null) {
                        callback.onStateChange(23);
                        return;
                    }
                }
                // Stopping first lets StartStreamTask start preview and push again on the same
                // KSYStreamer.
                stopStream();
                // Removing before posting keeps a burst of errors down to one pending reconnect.
                handler.removeCallbacks(startTask);
                handler.postDelayed(startTask, 3000);//3s后重连
                break;
        }

        //在onError最后加上1s的延迟状态回调
        handler.removeCallbacks(statusTask);
        handler.postDelayed(statusTask, 1000);
    }

    @Override
    public void onInfo(int type, int msg1, int msg2) {
        switch (type) {
            case 0: //连接成功
                Logger.debug("推流成功");
                // Any success resets the counter, so the limit of three applies only to
                // consecutive failed attempts.
                retryCount = 0;
                if (streamStarted) {//正在推流
                    if (callback != null) {
                        callback.onStateChange(13);
                    }
                }
                if (!streamStarted) {//推流开始
                    streamStarted = true;
                    if (callback != null) {
                        callback.onStateChange(12);
                    }
                }
                break;
            case 3001: //网络状态不佳
                Logger.debug("网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // msg1 is divided by 1000 with integer truncation for the kbps log.
                Logger.debug("码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Logger.debug("码率下调：" + msg1 / 1000 + "kpbs");
                break;
            case 1000: //推流初始化完成
                Logger.debug("推流初始化完成");
                if (callback != null) {
                    // State 11 is sent at initialization, before any connection result.
                    callback.onStateChange(11);
                }
                break;
            default:
                Logger.debug("OnInfo() what：" + type + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder event) {
        Logger.debug("onLogEvent() ：" + event);
    }


    /**
     * Each run counts as one retry and reuses the params stored by the last startStreaming.
     */
    private class StartStreamTask implements Runnable {

        @Override
        public void run() {
            //记录重试次数
            retryCount++;
            startStreaming(params);
        }

    }

    private class StatusTask implements Runnable {

        @Override
        public void run() {
            if (callback != null) {
                callback.onStateChange(20);
            }
        }
    }

    private class RetryTask implements Runnable {
        @Override
        public void run() {
            startCamera(cameraId);
        }
    }


    //释放推流器
    public void release() {
        // Resetting streamStarted means a later setup and start reports 12 again rather than 13.
        retryCount = 0;
        streamStarted = false;
        // A null token removes every pending start, status and retry post, so none fires after
        // release.
        handler.removeCallbacksAndMessages(null);
        if (hasStreamer()) {
            ksyStreamer.release();
            ksyStreamer = null;
        }

        // Sent even when no KSYStreamer existed, so the owner still runs its cleanup.
        if (callback != null) {
            callback.onStateChange(30);
        }
    }

    public void resume() {
        if (hasStreamer()) {
            ksyStreamer.onResume();
        }
    }

    //停止推流
    public void stopStream() {
        // Unlike release, this keeps the KSYStreamer, so startStreaming can reuse it.
        if (hasStreamer()) {
            ksyStreamer.stopCameraPreview();
            ksyStreamer.stopStream();
        }
    }

    public void setup(Context context) {
        this.context = context;
        // The streamer is configured only on the first call; later calls just replace the stored
        // context.
        if (!hasStreamer()) {
            ksyStreamer = new KSYStreamer(context);

            ksyStreamer.setUrl("rtmp://push.example/live/stream");
            ksyStreamer.setPreviewResolution(480, 0);
            ksyStreamer.setTargetResolution(480, 0);
            ksyStreamer.setPreviewFps(15);
            ksyStreamer.setTargetFps(15);
            ksyStreamer.setVideoKBitrate(400, 600, 200);
            ksyStreamer.getImgTexFilterMgt().setFilter(ksyStreamer.getGLRender(), 0);
            ksyStreamer.setAudioSampleRate(44100);
            ksyStreamer.setAudioKBitrate(48);
            ksyStreamer.setFrontCameraMirror(true);
            ksyStreamer.setEncodeMethod(3);
            // Rotation is 90 for any orientation other than portrait and 0 for portrait.
            ksyStreamer.setRotateDegrees(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            ksyStreamer.setEnableStreamStatModule(true);
            ksyStreamer.setAudioEncodeProfile(MediaCodecInfo.CodecProfileLevel.AACObjectMain);
            // Listeners are registered last and point at this object's onInfo, onError and
            // onLogEvent.
            ksyStreamer.setOnInfoListener(this);
            ksyStreamer.setOnErrorListener(this);
            ksyStreamer.setOnLogEventListener(this);
        }
    }


    public void setPreview(GLSurfaceView preview) {
        if (hasStreamer()) {
            ksyStreamer.setDisplayPreview(preview);
        }
    }

    //开启推流
    public void startStreaming(LiveParams params) {
        // Has no effect until setup has built the streamer.
        if (hasStreamer()) {
            //可重复设置
            this.params = params;

            // Replaces the URL set during setup with the push URL from params.
            ksyStreamer.setUrl(this.params.getPushUrl());

            // Camera preview is started before the push begins.
            startCamera(cameraId);

            ksyStreamer.startStream();
        }
    }


    private void startCamera(int id) {
        if (hasStreamer()) {
            ksyStreamer.startCameraPreview(id);
        }
    }

    public void pause() {
        if (hasStreamer()) {
            ksyStreamer.onPause();
        }
    }

    public void setCallback(StreamerCallback callback) {
        this.callback = callback;
    }

    public interface StreamerCallback {

        void onStateChange(int state);
    }
}
