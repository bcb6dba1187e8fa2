/*
 * An image view with only the context-and-attributes constructor, so it can be inflated from a
 * layout but not built from a Context alone.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The picture of a recommended group.
 */
public class GroupHead extends AppCompatImageView {

    public GroupHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
