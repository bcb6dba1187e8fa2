/*
 * Sets the voice message's listened flag and writes the message back through the IM chat manager,
 * so the flag is stored and not only held in memory.
 */
package app.core.mobile.chat.helper;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Marks messages as read or listened.
 */
public class MessageReadHelper {

    public static void markVoiceListened(Context context, EMMessage message) {
        message.setListened(true);
        EMClient.getInstance().chatManager().updateMessage(message);
    }
}
