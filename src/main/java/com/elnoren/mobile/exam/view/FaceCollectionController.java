/*
 * Process-wide hub that owns the face collection float window and fans its camera events out to
 * listeners, each tied to a LifecycleOwner. showFloatWindow creates the window on first use and
 * attaches cameraListener to its camera view. From then on, taken pictures, errors and preview
 * frames become FrameListener calls for each registered owner that is not yet destroyed. Listeners
 * drop out on their owner's ON_DESTROY or through unregisterListener. The controller is itself a
 * LifecycleOwner: it is CREATED on construction and DESTROYED by release, which also detaches the
 * callback, releases the window and clears the shared instance.
 */
package com.elnoren.mobile.exam.view;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.support.annotation.NonNull;

import com.elnoren.facedetection.widget.CameraView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaceCollectionController implements LifecycleOwner {

    /**
     * Callbacks get the raw bytes; onFrame also gets the preview size, image format, display
     * rotation and whether the frame should be mirrored.
     */
    public interface FrameListener {
        void onError(String message);
        void onPicture(byte[] data, int rotation);
        void onFrame(byte[] frame, Camera.Size previewSize, int format,
                     int rotation, boolean flip);
    }

    private FaceCollectionFloatWindow floatWindow;
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * A concurrent map lets dispatch iterate while owners are removed on destroy; it rejects null
     * keys and values, so putting a null listener throws NullPointerException.
     */
    private Map<LifecycleOwner, FrameListener> listeners = new ConcurrentHashMap<>();
    private static volatile FaceCollectionController sharedInstance;
    private CameraView.Callback cameraListener = new CameraView.Callback() {
        @Override
        public void onPictureTaken(CameraView cameraView, byte[] picture) {
            // The cast holds because this callback is only added to the float window's camera
            // view, which is an ExamCameraView.
            notifyPicture(picture, ((ExamCameraView)cameraView).getPictureRotation());
        }

        @Override
        public void onError(Exception e) {
            notifyError(e.getMessage());
        }

        @Override
        public void onPreviewFrame(CameraView cameraView, byte[] frame) {
            Camera camera = cameraView.getCamera();
            // With no camera, the defaults are NV21 format and a null preview size, which
            // listeners must handle.
            int format = ImageFormat.NV21;
            Camera.Size previewSize = null;
            if(camera != null){
                Camera.Parameters parameters = camera.getParameters();
                format = parameters.getPreviewFormat();
                previewSize = parameters.getPreviewSize();
            }
            int rotation = cameraView.getCameraDisplayOrientation();
            // Only facing 1 is marked for horizontal flipping.
            boolean horizontalFlip = cameraView.getFacing() == 1;
            notifyFrame(frame, previewSize, format, rotation, horizontalFlip);
        }
    };

    public static FaceCollectionController getInstance(){
       // Double-checked locking; volatile makes the fully built instance visible to other threads.
       // The constructor is public, so instances built directly are not the shared one.
       if(sharedInstance == null){
           synchronized (FaceCollectionController.class) {
               if(sharedInstance == null){
                   sharedInstance = new FaceCollectionController();
               }
           }
       }
       return sharedInstance;
    }

    public FaceCollectionController(){
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void showFloatWindow(Activity activity){
        // The window is built once, from the first activity passed; later calls with another
        // activity reuse it and only show it.
        if(floatWindow == null){
            floatWindow = new FaceCollectionFloatWindow(activity);
            // 设置监听
            floatWindow.getCameraView().addCallback(cameraListener);
            // setup(true) adds the window visible; show then clears any snapshot and opens the
            // camera with facing 1 if it is not open.
            floatWindow.setup(true);
        }
        floatWindow.show();
    }

    public void switchCamera(int facing){
        if(floatWindow != null){
            floatWindow.switchCamera(facing);
        }
    }

    public void hideFloatWindow(){
        if(floatWindow != null){
            floatWindow.hide();
        }
    }

    public void registerListener(LifecycleOwner owner, FrameListener listener){
        // Null or already destroyed owners are ignored, since a destroyed owner would never send
        // the ON_DESTROY that removes its entry.
        if(owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED){
            return;
        }
        // A second registration for the same owner is ignored, so the first listener is kept, not
        // replaced.
        if(listeners.containsKey(owner)){
            return;
        }
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Cleanup runs on ON_DESTROY; after unregisterListener the observer stays attached
                // until then, and its map removal does nothing.
                if(event == Lifecycle.Event.ON_DESTROY){
                    // 销毁时移除对应的监听
                    listeners.remove(source);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        listeners.put(owner, listener);
    }

    public void unregisterListener(LifecycleOwner owner){
        listeners.remove(owner);
    }

    private void notifyError(String message){
        // The try wraps the whole loop, so an exception from one listener stops this event from
        // reaching the listeners after it.
        try {
            for(Map.Entry<LifecycleOwner, FrameListener> entry : listeners.entrySet()){
                LifecycleOwner owner = entry.getKey();
                FrameListener listener = entry.getValue();
                if(listener != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED){
                    listener.onError(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPicture(byte[] picture, int rotation){
        try {
            for(Map.Entry<LifecycleOwner, FrameListener> entry : listeners.entrySet()){
                LifecycleOwner owner = entry.getKey();
                FrameListener listener = entry.getValue();
                if(listener != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED){
                    listener.onPicture(picture, rotation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyFrame(byte[] frame, Camera.Size previewSize, int format, int rotation,
                             boolean flip){
        try {
            for(Map.Entry<LifecycleOwner, FrameListener> entry : listeners.entrySet()){
                LifecycleOwner owner = entry.getKey();
                FrameListener listener = entry.getValue();
                if(listener != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED){
                    listener.onFrame(frame, previewSize, format, rotation, flip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release(){
        // The controller's own lifecycle is marked destroyed and all listeners are dropped before
        // the window is torn down.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        listeners.clear();

        if(floatWindow != null){
            // The callback is removed before the window is released, so the camera view no longer
            // calls into this controller.
            floatWindow.getCameraView().removeCallback(cameraListener);
            floatWindow.release();
            floatWindow = null;
        }
        // Clearing the shared reference makes the next getInstance create a new controller with a
        // CREATED lifecycle.
        sharedInstance = null;
    }
}
