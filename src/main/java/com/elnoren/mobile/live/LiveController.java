/*
 * A FrameLayout with no added behaviour; its single attributes constructor lets it be inflated
 * from a layout file.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bar of a chat that controls its running live stream.
 */
public class LiveController extends FrameLayout {

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
