package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.widget.AttachmentViewMapLocation;

import java.util.List;

/**
 * The attachments of a chat message, note or topic, one card under the other, each built for its
 * kind of attachment.
 */
public class AttachmentViewLayout extends LinearLayout {
    private AttachmentLongClickListener longClickListener;

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAttachmentList(List<Attachment> attachments) {
        removeAllViews();
        for (Attachment attachment : attachments) {
            AttachmentView view = createView(getContext(), attachment);
            view.setOnLongClickListener(v -> longClickListener != null
                    && longClickListener.onItemLongClick(true, view));
            addView(view);
            view.setAttachment(attachment);
        }
    }

    public void setOnItemLongClickListener(AttachmentLongClickListener listener) {
        longClickListener = listener;
    }

    /** The card that shows the attachment's kind. */
    public static AttachmentView createView(Context context, Attachment attachment) {
        switch (attachment.getAttachmentType()) {
            case 20:
                return new AttachmentViewUserInfo(context);
            case 25:
                return new AttachmentViewWeb(context);
            case 33:
                return new AttachmentViewMapLocation(context);
            default:
                return attachment.getAtt_ClockIn() != null ? new AttachmentViewWifiCard(context)
                        : new AttachmentViewUnsupportedType(context);
        }
    }

    public interface AttachmentLongClickListener {
        /** Returns true when the long press was handled. */
        boolean onItemLongClick(boolean longClicked, AttachmentView view);
    }
}
