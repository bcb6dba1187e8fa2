/*
 * A RoundedImageView that turns on oval mode in its constructor, so square images draw as circles;
 * the one-argument constructor goes through the two-argument one so that both get it.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * An image cut to a circle, as icons and heads are shown.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}
