/*
 * A ScrollView subclass that adds no behaviour; it has only the constructor that layout inflation
 * uses, so it can be declared in XML but not built from a Context alone.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The me tab's scrolling content.
 */
public class GradationScrollView extends ScrollView {

    public GradationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
