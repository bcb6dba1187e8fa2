/*
 * Stand-in for the face-detection library's camera view (com.elnoren.facedetection.widget), which
 * can't be had here. It shows a TextureView, "opens" the camera on start, tells its callbacks when
 * it opens, hands a blank NV21 frame of the preview size to them once a second while preview frames
 * are on, and takes a blank JPEG picture of the preview size. It holds no hardware camera.
 */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.base.media.camera.Size;

public class CameraView extends FrameLayout {

    /** What the camera reports; each method does nothing unless overridden. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        public void onPreviewFrame(CameraView cameraView, byte[] frame) {
        }

        public void onError(Exception e) {
        }
    }

    private final TextureView textureView;
    private final List<Callback> callbacks = new ArrayList<>();
    private int facing;
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private Size previewSize = new Size(640, 480);
    private boolean enablePreviewFrame;
    private boolean opened;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!opened || !enablePreviewFrame) {
                return;
            }
            byte[] frame = new byte[previewSize.getWidth() * previewSize.getHeight() * 3 / 2];
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onPreviewFrame(CameraView.this, frame);
            }
            postDelayed(this, 1000);
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void start() {
        opened = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
        removeCallbacks(frameTask);
        postDelayed(frameTask, 1000);
    }

    public void stop() {
        opened = false;
        removeCallbacks(frameTask);
    }

    public boolean isCameraOpened() {
        return opened;
    }

    /** Hands a JPEG of the preview size to the callbacks, or an error when the camera is not open. */
    public void takePicture() {
        if (!opened) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onError(new IllegalStateException("Camera is not opened"));
            }
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(previewSize.getWidth(), previewSize.getHeight(), Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] picture = out.toByteArray();
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPictureTaken(this, picture);
        }
    }

    /** 0 for the back camera, 1 for the front one. */
    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setPreviewSize(Size size) {
        previewSize = size;
    }

    public void setPictureAutoRotate(boolean autoRotate) {
    }

    public void setEnablePreviewFrame(boolean enable) {
        enablePreviewFrame = enable;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** The stand-in holds no hardware camera. */
    public Camera getCamera() {
        return null;
    }

    /**
     * The angle that turns the camera image upright on the screen, for a back sensor mounted at 90
     * degrees and a front one at 270.
     */
    public int getCameraDisplayOrientation() {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        if (facing == 1) {
            return (360 - (270 + degrees) % 360) % 360;
        }
        return (90 - degrees + 360) % 360;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frameTask);
    }
}
