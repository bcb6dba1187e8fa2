/*
 * Declares two listener interfaces for reply rows and contains no row logic. ReplyActionListener
 * takes taps and menu choices with their row positions. ReplyListener takes the actions the detail
 * screen performs. The two overlap for delete, report, edit and popup display, so an implementer
 * may need to route both the same way.
 */
package com.elnoren.mobile.note.widget;

import android.widget.PopupWindow;

import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.resource.flower.UserFlower;

/**
 * A reply row of the note detail list; its listeners tell the screen what the user did with a reply.
 */
public class NoteReplyItem {

    /**
     * Taps and menu choices on a reply row and its sub-replies.
     */
    public interface ReplyActionListener {
        void onReplyClick(TopicReply reply, int position);

        void onUserClick(String uid, String puid);

        /**
         * Gets the reply being edited, the reply it answers, and the row position.
         */
        void onReplyEdit(TopicReply reply, TopicReply replyTo, int position);

        void onReplyDelete(TopicReply reply);

        void onReplyReport(TopicReply reply);

        void onPopupShow(PopupWindow window);
    }

    /**
     * What the note detail screen does for a reply: answer, report, praise, edit, delete, open its author.
     */
    public interface ReplyListener {
        void onReplyTo(String toId, String toName);

        void onReport(TopicReply reply);

        void onReplyClicked(TopicReply reply);

        void onAvatarClicked(TopicReply reply);

        void onDelete(TopicReply reply);

        void onEdit(TopicReply reply);

        void onPraise(TopicReply reply, int position);

        void onChildReplyClicked(TopicReply reply, TopicReply childReply);

        /**
         * Only the long click carries a position; the plain child click does not.
         */
        void onChildReplyLongClicked(TopicReply reply, TopicReply childReply, int position);

        UserFlower getUserFlower(TopicReply reply);

        void onPopupShown(PopupWindow window);

        void onExpand();

        void onShare(TopicReply reply, int position);

        void onReward(TopicReply reply, int position);
    }
}
