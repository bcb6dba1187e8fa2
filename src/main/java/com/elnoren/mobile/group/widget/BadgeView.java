/*
 * Styles itself as white 10sp text on a red rounded background and starts hidden, so callers must
 * make it visible after setting a count. setTargetView wraps the target in a frame and lays the
 * badge over its top end.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count shown over the top right corner of another view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(20);
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(GONE);
    }

    /**
     * Puts the badge over target: target and badge take target's place in its parent, in a frame
     * of target's size.
     */
    public void setTargetView(View target) {
        // A view can have only one parent, so the badge leaves any earlier frame before it is
        // added to a new one.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (!(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The frame goes in at the target's old index with the target's old layout params, so the
        // siblings keep their order; a target at index 2 leaves a frame at index 2.
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(target.getLayoutParams());
        target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(target);
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        parent.addView(frame, index);
    }
}
