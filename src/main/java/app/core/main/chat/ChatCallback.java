/*
 * Lets message rows and helpers such as VideoMessageSender act on the chat screen through this
 * interface rather than its class. The screen implements it, and the callers only see these
 * operations.
 */
package app.core.main.chat;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import app.study.contacts.core.ContactLoadCallback;
import core.app.mobile.chat.group.VideoSendHelper;

/**
 * The chat screen as its message list and its senders see it.
 */
public interface ChatCallback {

    /** The list's messages changed. */
    void notifyDataSetChanged();

    void hideTipView();

    void startCountdown();

    void openUserInfo(String uid);

    /** Sends the message, again when resend is set; false when it was refused. */
    boolean sendMessage3(EMMessage message, boolean resend);

    void showMessageMenu(View view, EMMessage message, Attachment attachment);

    void showMessageMenu(View view, EMMessage message, String text);

    /**
     * Takes the message and a cancelQuote flag; how the message is rewritten is up to the
     * implementation.
     */
    void updateMessageAsync(EMMessage message, boolean cancelQuote);

    /** The read count of a group message, as its label shows it. */
    String getReadStatus(EMMessage message);

    ContactPersonInfo getContactPersonInfo(String uid);

    void loadContactPerson(String uid, ContactLoadCallback callback);

    void setForwardEnabled(int enabled);

    /**
     * VideoMessageSender calls this right after sendVideoPlaceholder with the same VideoItem
     * instance, so that item links the placeholder to the attachment being sent.
     */
    void sendVideoMessage(VideoSendHelper.VideoItem item, Attachment attachment);

    void sendVideoPlaceholder(VideoSendHelper.VideoItem item);

    /**
     * Receives the same VideoItem objects that were passed to the two send methods.
     */
    void onVideoDeleted(VideoSendHelper.VideoItem item);

    void showVideoToast(VideoSendHelper.VideoItem item, String text);
}
