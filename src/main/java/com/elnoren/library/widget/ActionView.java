/*
 * A text view whose icon and text setters only forward to TextView; the icon becomes the left
 * compound drawable at its own intrinsic size and replaces any other compound drawables.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A toolbar action: a text with an optional icon before it.
 */
public class ActionView extends AppCompatTextView {

    public ActionView(Context context) {
        super(context);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionIcon(int resId) {
        setActionIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Passing null removes the icon; the top, right and bottom drawables are always cleared.
     */
    public void setActionIcon(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setActionText(String text) {
        setText(text);
    }

    public void setActionText(int resId) {
        setText(resId);
    }
}
