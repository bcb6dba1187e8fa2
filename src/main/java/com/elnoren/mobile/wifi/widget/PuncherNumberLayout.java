/*
 * Lays out two centred TextViews in one horizontal row, punch-in on the left and punch-out on the
 * right, with chainable setters for their text; the views are also public fields for direct use.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The day's punch-in and punch-out counts of the attendance statistics, side by side.
 */
public class PuncherNumberLayout extends LinearLayout {

    public final TextView punchInTextView;
    public final TextView punchOutTextView;

    public PuncherNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of these two calls fixes the order in the row: punch-in is added first, so it
        // sits on the left.
        punchInTextView = addCount(context);
        punchOutTextView = addCount(context);
    }

    private TextView addCount(Context context) {
        TextView count = new TextView(context);
        count.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 on each view splits the row's width equally between the two
        // counts, whatever the length of their text.
        addView(count, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return count;
    }

    public PuncherNumberLayout setPunchInText(String text) {
        punchInTextView.setText(text);
        return this;
    }

    public PuncherNumberLayout setPunchOutText(String text) {
        punchOutTextView.setText(text);
        return this;
    }
}
