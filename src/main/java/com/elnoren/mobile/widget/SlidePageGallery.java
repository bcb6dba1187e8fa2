/*
 * Adds only the constructor used when inflating from layout XML; it otherwise behaves as a plain
 * Gallery.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A gallery that slides one page at a time.
 */
public class SlidePageGallery extends Gallery {

    public SlidePageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
