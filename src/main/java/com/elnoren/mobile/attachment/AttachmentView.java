/*
 * Holds one attachment and draws it: setAttachment stores the attachment, makes the card visible
 * and calls bindData, which each card type overrides, and showEmptyView can hide the card again
 * when the attachment can't be drawn. Taps and removal go out through the two listener interfaces.
 * removeAttachment only reaches onRemoveListener when one is set, so with none the call does
 * nothing. setMode only stores the mode and doesn't redraw the card.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of an attachment card in chat, note and topic lists: holds the attachment, draws it in
 * bindData and hands taps and removal to its listeners. Mode 1 is the editing mode, with a remove
 * button.
 */
public class AttachmentView extends FrameLayout {
    public Attachment attachment;
    public int mode;
    public OnAttachmentClickListener onAttachmentClickListener;
    public OnRemoveListener onRemoveListener;

    public AttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        // Visibility is reset before bindData so that a card hidden by showEmptyView for an
        // earlier attachment shows again; bindData may still hide it.
        setVisibility(VISIBLE);
        bindData();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener listener) {
        onAttachmentClickListener = listener;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        onRemoveListener = listener;
    }

    /** Draws the attachment; each card fills this in. */
    public void bindData() {
    }

    /** An attachment the card can't draw leaves no empty card behind. */
    public void showEmptyView() {
        setVisibility(GONE);
    }

    public void removeAttachment() {
        // With no listener the removal is ignored, and this method never takes the card out of its
        // parent by itself.
        if (onRemoveListener != null) {
            onRemoveListener.onRemove(this, attachment);
        }
    }

    /** Keeps the remove button, when it shows, drawn above the card's content. */
    public void setupRemoveView(View removeButton, ViewGroup container) {
        if (removeButton.getVisibility() == VISIBLE) {
            removeButton.bringToFront();
        }
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(Attachment attachment);
    }

    public interface OnRemoveListener {
        void onRemove(AttachmentView view, Attachment attachment);
    }
}
