/*
 * Shows one reply as a single line of text, which setData builds from the reply's sender name and
 * content.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * One reply notice in the list under a notice: its sender and text.
 */
public class NoticeBaseItem extends TextView {

    public NoticeBaseItem(Context context) {
        super(context);
    }

    /**
     * Sender A with content OK reads "A: OK".
     */
    public void setData(NoticeInfo notice) {
        setText(notice.getCreaterName() + ": " + notice.getContent());
    }
}
