/*
 * Builds, in code, a vertical, centred layout holding one TextView that carries both the message
 * and the icon drawn above it; both setters return the layout, so calls chain as
 * setIcon(...).setMessage(...).
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What the attendance statistics show in place of a list that has no data or failed to load: an
 * icon above a message.
 */
public class ASErrorLayout extends LinearLayout {

    private final TextView messageView;

    public ASErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    public ASErrorLayout setIcon(int iconRes) {
        // Giving the resource only in the top slot puts the icon above the text; 0 in a slot means
        // no drawable there, so passing 0 as iconRes removes the icon.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        return this;
    }

    public ASErrorLayout setMessage(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }
}
