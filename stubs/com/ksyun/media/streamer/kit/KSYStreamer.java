/*
 * Stand-in for the streaming SDK's live pusher (com.ksyun), which can't be had here. It keeps the
 * settings it is given and pushes nothing: starting a stream reports "initialised" (1000) and then
 * "connected" (0) to the info listener, or error -1009 when no URL is set; the listeners are called
 * on the main thread.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.streamer.logstats.StatsLogReport;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int type, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int type, int msg1, int msg2);
    }

    /** The GL renderer that draws the camera image. */
    public static class GLRender {
    }

    /** Chooses the image filter the renderer applies; 0 is none. */
    public static class ImgTexFilterMgt {
        private int filter;

        public void setFilter(GLRender render, int filter) {
            this.filter = filter;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String url;
    private int cameraId = -1;
    private boolean streaming;

    public KSYStreamer(Context context) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * This setter and the encoding setters below ignore their arguments in this stub, unlike the
     * SDK, which applies them to capture and encoding.
     */
    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initial, int max, int min) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int kBitrate) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setAudioEncodeProfile(int profile) {
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    /**
     * No preview is drawn in this stub; in the SDK the camera image appears in this view.
     */
    public void setDisplayPreview(GLSurfaceView preview) {
    }

    public void startCameraPreview(int cameraId) {
        this.cameraId = cameraId;
    }

    public void stopCameraPreview() {
        cameraId = -1;
    }

    public void switchCamera() {
        if (cameraId >= 0) {
            cameraId = 1 - cameraId;
        }
    }

    public void startStream() {
        streaming = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!streaming) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    if (errorListener != null) {
                        errorListener.onError(-1009, 0, 0);
                    }
                } else if (infoListener != null) {
                    infoListener.onInfo(1000, 0, 0);
                    infoListener.onInfo(0, 0, 0);
                }
            }
        });
    }

    public void stopStream() {
        streaming = false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        streaming = false;
        cameraId = -1;
        handler.removeCallbacksAndMessages(null);
    }
}
