/*
 * Draggable overlay that holds a GLSurfaceView preview and places itself in its own panel window
 * through WindowManager. The window parameters are built at construction, but the view appears
 * only after addToWindow. Once attached, it sizes the window to the preview and computes the drag
 * limits maxX and maxY from the real screen size. It then restores the position stored in
 * FloatWindowPosition, or picks a default near the top right and stores that. Each move while
 * dragging clamps the window inside the screen and saves the new position, so the window reappears
 * where it was left.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import lib.base.module.exam.floating.FloatWindowPosition;
import app.common.util.DensityUtils;
import com.app.common.util.ScreenUtils;

public class ExamLiveFloatView extends FrameLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private GLSurfaceView previewView;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private int maxX;
    private int maxY;

    public ExamLiveFloatView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        initWindowParams();
        //应用主 View
        inflate(getContext(), R.layout.view_streamer_exam, this);
        previewView = findViewById(R.id.sv_previewer);
        // Puts the preview surface above other surface views in the window, while it stays behind
        // the window's own views.
        previewView.setZOrderMediaOverlay(true);
    }

    private void initWindowParams(){
        // WindowManager初始化
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 设置Type
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // 设置flag, FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags = flags;
        // With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner,
        // which the drag and clamping code rely on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public GLSurfaceView getPreview(){
        return previewView;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the sizing until after the first layout pass; read any earlier, the
        // preview's width and height could still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                int width = previewView.getWidth();
                int height = previewView.getHeight();
                layoutParams.width = width;
                layoutParams.height = height;
                // 获取真实屏幕高度
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                // These are the largest x and y that keep the whole window on screen; for example,
                // a 1080px screen and a 300px preview give maxX 780. Until this runs both are 0,
                // so an early drag pins the window to (0, 0).
                maxX = screenWidth - width;
                maxY = screenHeight - height;

                if(FloatWindowPosition.isSaved()){
                    layoutParams.x = FloatWindowPosition.getX();
                    layoutParams.y = FloatWindowPosition.getY();
                }else {
                    // 设置初始位置
                    int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
                    // The default is inset 10dp from the right edge and 55dp below the status bar;
                    // at density 3 with maxX 780, x is 750. It is saved at once so later windows
                    // reuse it.
                    int x = maxX - DensityUtils.dp2px(getContext(), 10);
                    int y = statusBarHeight + DensityUtils.dp2px(getContext(), 55);
                    layoutParams.x = x;
                    layoutParams.y = y;
                    FloatWindowPosition.saveX(x);
                    FloatWindowPosition.saveY(y);
                }
                windowManager.updateViewLayout(ExamLiveFloatView.this, layoutParams);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                float offsetX = currentX - lastTouchX;
                // Offsets are measured from the previous event, not from the down point, because
                // lastTouch is updated after every move; the int casts drop fractional parts.
                float offsetY = currentY - lastTouchY;
                int targetX = layoutParams.x + (int) offsetX;
                int targetY = layoutParams.y + (int) offsetY;
                // Lower bounds are applied before upper ones, so if the preview is larger than the
                // screen and maxX or maxY is negative, the window ends at that negative value.
                if(targetX < 0){
                    targetX = 0;
                }
                if(targetY < 0){
                    targetY = 0;
                }
                targetX = targetX > maxX ? maxX : targetX;
                targetY = targetY > maxY ? maxY : targetY;
                // The position is saved on every move, not only on release.
                FloatWindowPosition.saveX(targetX);
                FloatWindowPosition.saveY(targetY);
                layoutParams.x = targetX;
                layoutParams.y = targetY;
                windowManager.updateViewLayout(this, layoutParams);
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Every release calls performClick, including the end of a drag.
                performClick();
                break;
        }
        // Consuming every event, including the down, keeps the move and up events coming to this
        // view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void addToWindow(){
        // The window shows only after this call; removeFromWindow expects the view to have been
        // added here.
        windowManager.addView(this, layoutParams);
    }

    public void removeFromWindow(){
        windowManager.removeView(this);
    }
}
