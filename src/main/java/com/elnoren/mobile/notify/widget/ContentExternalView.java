/*
 * Shows one outside unit's read count as a padded line of text, built in setExternalText.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.notify.bean.ExternalReadListInfo;

/**
 * A row of the notice readers for an outside unit: its name and how many of it read.
 */
public class ContentExternalView extends TextView {

    public ContentExternalView(Context context) {
        super(context);
        setPadding(40, 30, 40, 30);
    }

    /**
     * A unit named A with 12 readers shows as "A (12)".
     */
    public void setExternalText(ExternalReadListInfo info) {
        setText(info.getName() + " (" + info.getCount() + ")");
    }
}
