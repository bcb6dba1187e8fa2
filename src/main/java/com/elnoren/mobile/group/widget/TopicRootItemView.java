/*
 * A row layout whose only behaviour is showing or hiding its check box. The child with id
 * cb_selector must already be inflated when setChoiceModel is called.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * A topic row of a group's list; in choice mode it shows its check box.
 */
public class TopicRootItemView extends LinearLayout {

    public TopicRootItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChoiceModel(boolean choiceMode) {
        View box = findViewById(R.id.cb_selector);
        // Rows without that child ignore the call instead of failing; GONE also frees the check
        // box's space.
        if (box != null) {
            box.setVisibility(choiceMode ? VISIBLE : GONE);
        }
    }
}
