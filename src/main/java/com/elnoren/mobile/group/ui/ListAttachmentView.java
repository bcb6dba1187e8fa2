/*
 * A vertical LinearLayout for attachment views that holds the listener meant to hear of long
 * presses; the setter stores the listener and can replace it or set it to null.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Attachments shown one under another; tells its listener of a long press on one of them.
 */
public class ListAttachmentView extends LinearLayout {
    private OnAttachmentLongClickListener onAttachmentLongClickListener;

    /** Told which attachment was pressed long. */
    public interface OnAttachmentLongClickListener {
        void onAttachmentLongClick(Attachment attachment);
    }

    public ListAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The orientation is set here so that an XML layout doesn't have to give it.
        setOrientation(VERTICAL);
    }

    public void setOnAttachmentLongClickListener(OnAttachmentLongClickListener listener) {
        onAttachmentLongClickListener = listener;
    }
}
