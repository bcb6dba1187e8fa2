/*
 * Wraps content through attach and, after init(), feeds each touch to a GestureDetector in
 * onInterceptTouchEvent. A fling counts as a swipe back when it moves right more than a third of
 * the width and is faster across than down. The listener is then told, and the gesture is taken
 * from the children. Before init() the detector is null and touches reach the children as usual.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a screen's content so that a quick swipe to the right goes back (tells the listener),
 * while the gesture is on.
 */
public class SwipeBackLayout extends FrameLayout {
    private GestureDetector detector;
    private boolean enableGesture = true;
    private OnSwipeBackListener listener;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /** Starts listening for the swipe. */
    public void init() {
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (enableGesture && listener != null && e1 != null
                        && e2.getX() - e1.getX() > getWidth() / 3f && Math.abs(velocityX) > Math.abs(velocityY)) {
                    listener.onSwipeBack();
                    return true;
                }
                return false;
            }
        });
    }

    /** Wraps content; returns this layout, to be shown in its place. */
    public View attach(View content) {
        addView(content);
        return this;
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the detector handles the event, it is intercepted so the children do not act on the
        // same gesture.
        return detector != null && detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }
}
