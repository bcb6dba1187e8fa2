/*
 * Forwards every size change of this RelativeLayout to one listener. It also calls
 * onKeyboardHidden whenever the height grows. Nothing is reported until a listener is set.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells its listener when its size changes, as when the soft keyboard opens or
 * closes above it.
 */
public class ResizeLayout extends RelativeLayout {

    /**
     * Receives the raw sizes, plus a separate signal when the height has increased.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

        void onKeyboardHidden();
    }

    private OnSizeChangedListener listener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
            // Any growth counts, including the first layout: oldh is 0 there, so a 600 px height
            // also calls onKeyboardHidden.
            if (h > oldh) {
                listener.onKeyboardHidden();
            }
        }
    }
}
