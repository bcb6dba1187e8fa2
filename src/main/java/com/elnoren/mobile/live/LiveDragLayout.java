/*
 * Adds nothing to FrameLayout beyond the constructor that layout inflation uses, taking a context
 * and attributes.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The small live picture of a class chat, which the user may drag about.
 */
public class LiveDragLayout extends FrameLayout {

    public LiveDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
