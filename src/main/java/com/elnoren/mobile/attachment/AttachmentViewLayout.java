/*
 * Stacks a list of attachments vertically, one card per attachment: setAttachmentList clears the
 * old cards, picks a card class through createView, wires a long-press handler, adds the card and
 * then binds the attachment. The setters only store state for later calls. from and currentId must
 * be set before setAttachmentList, because voice cards receive them only while the cards are
 * built. editMode and the two listeners are read when a long press happens, so changing them
 * affects cards that already exist.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.widget.AttachmentViewLive;
import com.elnoren.mobile.chat.widget.AttachmentViewMapLocation;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVoice;

import java.util.List;

/**
 * The attachments of a chat message, note or topic, one card under the other, each built for its
 * kind of attachment.
 */
public class AttachmentViewLayout extends LinearLayout {
    private AttachmentLongClickListener longClickListener;
    private OnItemRemovedListener onItemRemovedListener;
    /** In edit mode a long press removes the attachment. */
    private boolean editMode;
    private boolean showTailView = true;
    /** Where the attachments belong (AppConstants.FROM_...) and the id of their chat, group or note. */
    private int from;
    private String currentId;

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAttachmentList(List<Attachment> attachments) {
        // Every call rebuilds from scratch, so no card from an earlier list remains.
        removeAllViews();
        for (Attachment attachment : attachments) {
            AttachmentView view = createView(getContext(), attachment);
            if (view instanceof ViewAttachmentNewVoice) {
                ((ViewAttachmentNewVoice) view).setCurrentId(currentId);
                ((ViewAttachmentNewVoice) view).setFrom(from);
            }
            // In edit mode with a removed-listener set, a long press takes the card out of this
            // layout and reports its attachment; the list passed in is not changed here. Otherwise
            // the press goes to the long-click listener, and with no listener it is not consumed.
            view.setOnLongClickListener(v -> {
                if (editMode && onItemRemovedListener != null) {
                    removeView(view);
                    onItemRemovedListener.onItemRemoved(attachment);
                    return true;
                }
                return longClickListener != null && longClickListener.onItemLongClick(true, view);
            });
            // The card is added before setAttachment, so bindData runs on a card that is already
            // in the layout and may hide it through showEmptyView.
            addView(view);
            view.setAttachment(attachment);
        }
    }

    /** Shows the attachments from startIndex on; those before it are shown elsewhere. */
    public void setAttachments(List<Attachment> attachments, int startIndex) {
        // With startIndex 2 and five attachments, cards are built for indexes 2 to 4; a startIndex
        // equal to the size gives no cards, and one above it throws from subList.
        setAttachmentList(attachments.subList(startIndex, attachments.size()));
    }

    public void setOnItemLongClickListener(AttachmentLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        onItemRemovedListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Whether the tail line under the last card shows. */
    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /** The card that shows the attachment's kind. */
    public static AttachmentView createView(Context context, Attachment attachment) {
        switch (attachment.getAttachmentType()) {
            case 15:
            case 30:
                return new AttachmentViewLive(context);
            case 20:
                return new AttachmentViewUserInfo(context);
            case 25:
                return new AttachmentViewWeb(context);
            case 26:
                return new ViewAttachmentNewVoice(context);
            case 33:
                return new AttachmentViewMapLocation(context);
            default:
                // Any other type number gets the clock-in card when the attachment carries
                // clock-in data, and otherwise the placeholder card.
                return attachment.getAtt_ClockIn() != null ? new AttachmentViewWifiCard(context)
                        : new AttachmentViewUnsupportedType(context);
        }
    }

    /** Told of an attachment the user removed in edit mode. */
    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    public interface AttachmentLongClickListener {
        /** Returns true when the long press was handled. */
        boolean onItemLongClick(boolean longClicked, AttachmentView view);
    }
}
