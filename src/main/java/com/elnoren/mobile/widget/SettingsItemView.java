/*
 * Builds a horizontal settings row in code from a title and three right-hand widgets: a text, a
 * ">" arrow and a Switch. The right-hand widgets start hidden. Callers reveal the ones they need
 * through the visibility setters and fill the text, switch state and switch listener.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A row of the settings screen: a title, and on the right a text, an arrow or a switch.
 */
public class SettingsItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView rightTitleView;
    private final TextView arrowView;
    private final Switch switchView;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        // A width of 0 with weight 1 gives the title all space the visible right-hand widgets
        // leave, which pushes them to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightTitleView = new TextView(context);
        // Starting GONE rather than INVISIBLE means an unused widget takes no width, so a bare row
        // shows only the title.
        rightTitleView.setVisibility(GONE);
        addView(rightTitleView);
        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setVisibility(GONE);
        addView(arrowView);
        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setRightTitle(String rightTitle) {
        rightTitleView.setText(rightTitle);
    }

    /**
     * Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setRightTitleVisibility(int visibility) {
        rightTitleView.setVisibility(visibility);
    }

    public void setRightArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setSwitchVisibility(int visibility) {
        switchView.setVisibility(visibility);
    }

    public void setSwitchCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * CompoundButton calls its OnCheckedChangeListener when setChecked changes the state. Setting
     * the initial value after installing a listener therefore fires it.
     */
    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }
}
