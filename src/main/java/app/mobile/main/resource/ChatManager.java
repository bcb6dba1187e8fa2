/*
 * A single shared instance that reloads every conversation through the EMClient chat manager.
 */
package app.mobile.main.resource;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * The user's chats: brings the chat list up to date after a class's members changed.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /** Loads the user's conversations again from the chat service. */
    public void syncChats(Context context, LifecycleOwner owner) {
        // Loads all conversations, not only those of the class whose members changed.
        EMClient.getInstance().chatManager().loadAllConversations();
    }
}
