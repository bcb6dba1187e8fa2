/*
 * Loads the IM client's stored conversations and groups into memory. Call it before the screen
 * reads conversations or groups from the client.
 */
package app.core.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * Attaches a chat screen to the IM client: its conversations and groups are read in.
 */
public class ChatStarter {

    public static void attach(Context context) {
        EMClient.getInstance().chatManager().loadAllConversations();
        EMClient.getInstance().groupManager().loadAllGroups();
    }
}
