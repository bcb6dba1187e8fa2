/*
 * Records the x position on touch down and compares it with the x position on touch up. A move of
 * more than MIN_SWIPE pixels to the left asks for the next page, and one of more than that to the
 * right asks for the previous page.
 */
package com.elnoren.mobile.projector.pptprojector.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the projected slide and turns a horizontal swipe into a page turn: right to left for the
 * next page, left to right for the previous one.
 */
public class MyImageView extends ImageView {

    /** Told of the page turns that swipes ask for. */
    public interface OnMotionToNextPageListener {
        void onNextPage();

        void onPreviousPage();
    }

    /**
     * In pixels, the unit MotionEvent.getX uses.
     */
    private static final float MIN_SWIPE = 50;

    private OnMotionToNextPageListener listener;
    private float downX;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMotionToNextPageListener(OnMotionToNextPageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // Example: down at 400 and up at 320 gives -80, which is below -50 and turns to the
            // next page; a move of 30 either way does nothing.
            float distance = event.getX() - downX;
            if (distance < -MIN_SWIPE) {
                listener.onNextPage();
            } else if (distance > MIN_SWIPE) {
                listener.onPreviousPage();
            }
        }
        // Every event is consumed, including the down, which is needed to receive the up at all;
        // so this image never passes touches on.
        return true;
    }
}
