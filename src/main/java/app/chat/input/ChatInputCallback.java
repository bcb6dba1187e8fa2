/*
 * Connects a chat's input controls to their screen: the input calls these methods, and the screen
 * does the sending, the item's action and the recording.
 */
package app.chat.input;

import com.elnoren.mobile.chat.bean.ChatMsgReply;

/**
 * The screen that a chat input serves: it sends the typed text, acts on a panel item and starts
 * voice recording.
 */
public interface ChatInputCallback {

    /**
     * Sends the text, as a reply when reply is set; false keeps the text in the input.
     */
    boolean onSendText(CharSequence text, ChatMsgReply reply);

    /**
     * An item of the input's panels was chosen: its name's string id, or -1 for the file item.
     */
    void onAttachmentItemClick(int itemId);

    void onVoiceStart();
}
