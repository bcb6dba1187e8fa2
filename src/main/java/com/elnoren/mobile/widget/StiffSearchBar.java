/*
 * Shows the search hint as plain text with fixed padding. show and hide toggle the view between
 * VISIBLE and GONE.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A search bar that only looks like one: tapping it opens the search screen.
 */
public class StiffSearchBar extends TextView {

    public StiffSearchBar(Context context) {
        super(context);
        setText(R.string.search_hint);
        // setPadding takes raw pixels, so the padding does not scale with screen density.
        setPadding(32, 24, 32, 24);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
