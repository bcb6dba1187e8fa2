/*
 * A plain TextView footer; reload() only resets its text to the loading string and leaves all
 * other state to the list that owns it.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The footer of a list that loads in pages.
 */
public class ListFooter extends TextView {

    public ListFooter(Context context) {
        super(context);
    }

    /** Shows that the next page is loading again. */
    public void reload() {
        setText(R.string.loading);
    }
}
