/*
 * Extends AppCompatTextView only to switch text auto-sizing on and off at runtime.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that can shrink its text to fit its size.
 */
public class AutoSizeTextView extends AppCompatTextView {

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoSizeEnable(boolean enable) {
        // true selects uniform auto-sizing with the library's default size bounds, so the text is
        // resized to fit the view; false turns auto-sizing off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, enable
                ? TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM : TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
    }
}
