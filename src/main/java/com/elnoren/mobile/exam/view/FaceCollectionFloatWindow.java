/*
 * Floating panel window that hosts an ExamCameraView and lets the user drag and tap it. initView
 * sets up the camera: facing 1, 16:9, a 1280x720 preview, no picture auto-rotation and preview
 * frames enabled. setup must run once before anything uses windowManager. It adds this view to the
 * window manager with top-left gravity, at the saved position or at a default near the top right
 * below the status bar. A GestureDetector handles dragging, moving the window and saving each
 * position, and a single tap goes to TapListener. show, hide and switchCamera change visibility
 * and restart the camera; release stops the camera and removes the window.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.mobile.R;

import lib.base.media.camera.Size;
import lib.base.module.exam.floating.FloatWindowPosition;

public class FaceCollectionFloatWindow extends FrameLayout {

    private WindowManager windowManager;
    private View contentView;
    private TapListener tapListener;
    private GestureDetector gestureDetector;
    private ExamCameraView cameraView;
    private int statusBarHeight;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        private int startX;
        private int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            int[] location = new int[2];
            // The window's on-screen position at touch-down is the base that every later scroll
            // adds to.
            contentView.getLocationOnScreen(location);
            // 记录起点位置
            startX = location[0];
            startY = location[1];
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distance is taken from the down event, not from the last scroll, so the window lands
            // at start plus total finger travel: start (700, 200) and a move 40px left and 30px
            // down give (660, 230).
            float distX = e2.getRawX() - e1.getRawX();
            float distY = e2.getRawY() - e1.getRawY();
            // These are the WindowManager params passed in setup, because contentView is this
            // window's root view.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
            int X = (int) (startX + distX);
            int Y = (int) (startY + distY);
            FloatWindowPosition.saveX(X);
            FloatWindowPosition.saveY(Y);
            layoutParams.x = X;
            layoutParams.y = Y;
            windowManager.updateViewLayout(contentView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(tapListener != null){
                tapListener.onTap();
            }
            return true;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * 点击回调
     */
    public interface TapListener{
        void onTap();
    }

    public FaceCollectionFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public FaceCollectionFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FaceCollectionFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){

        // With attachToRoot true, inflate returns the root, so contentView is this view itself and
        // its visibility controls the whole window's content.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.face_collection_float_view, this, true);
        cameraView = contentView.findViewById(R.id.vCamera);
        // 默认前置摄像头
        cameraView.setFacing(1);
        cameraView.setAspectRatio(AspectRatio.of(16, 9));
        cameraView.setPreviewSize(new Size(1280, 720));
        // 禁止自动旋转
        cameraView.setPictureAutoRotate(false);
        cameraView.setEnablePreviewFrame(true);
        // 触摸浮动窗的监听
        contentView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public ExamCameraView getCameraView(){
        return cameraView;
    }

    public TapListener getOnClickListener(){
        return tapListener;
    }

    public void setOnClickListener(TapListener listener){
        tapListener = listener;
    }

    public void setup(boolean isShow){
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Non-focusable and not touch-modal: key input stays with the activity below, and touches
        // outside the panel pass through to it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        Point size = new Point();
        // getSize gives the usable display size, which can be smaller than the real screen when
        // system bars are excluded.
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // 获取状态栏高度
        statusBarHeight = 0;
        // The status bar height comes from the platform dimension resource and stays 0 if that
        // resource is not found.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
        // Measuring with UNSPECIFIED specs gives the layout's natural size before the view is
        // attached, which is needed to place it against the right edge.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(wSpec, hSpec);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        if(FloatWindowPosition.isSaved()){
            layoutParams.x = FloatWindowPosition.getX();
            layoutParams.y = FloatWindowPosition.getY();
        }else {
            // 设置初始位置
            int startX = screenWidth - width - dpToPx(getContext(), 10);
            int startY = statusBarHeight + dpToPx(getContext(), 55);
            layoutParams.x = startX;
            layoutParams.y = startY;
            FloatWindowPosition.saveX(startX);
            FloatWindowPosition.saveY(startY);
        }
        windowManager.addView(this, layoutParams);
        // The window is added even when hidden, so show only needs to change visibility.
        if(!isShow){
            contentView.setVisibility(GONE);
        }
    }

    public boolean isShowing(){
        return contentView.getVisibility() == VISIBLE;
    }

    public static int dpToPx(Context context, float dp) {
        // The applyDimension result is truncated: 10dp at density 2.75 is 27.5, giving 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public void setSnapshotVisible(boolean isVisible){
        if(isVisible){
            cameraView.showSnapshot();
        }else {
            cameraView.hideSnapshot();
        }
    }

    public void switchCamera(int facing){
        // Does nothing while hidden; show sets visibility first so that its own call passes this
        // check.
        if(contentView.getVisibility() == VISIBLE){
            // 切到后置摄像头时先显示当前画面
            if(facing == 0){
                // When switching to facing 0, the current frame is frozen on screen; it stays
                // until hideSnapshot runs, which show and hide both call.
                cameraView.showSnapshot();
            }
            cameraView.stop();
            cameraView.setFacing(facing);
            cameraView.start();
        }
    }

    public void release(){
        cameraView.stop();
        // Requires setup to have run, since windowManager is only assigned there.
        windowManager.removeView(this);
    }

    public void show(){
        cameraView.hideSnapshot();
        contentView.setVisibility(VISIBLE);
        // The camera is opened with facing 1 only when it is closed; an open camera keeps its
        // current facing.
        if(!cameraView.isCameraOpened()){
            switchCamera(1);
        }
    }

    public void hide(){
        cameraView.hideSnapshot();
        // The camera is stopped while hidden; show opens it again when it reports as not opened.
        cameraView.stop();
        contentView.setVisibility(GONE);
    }
}
