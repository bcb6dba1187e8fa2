/*
 * Keeps one process-wide chat id: setCurrentChat replaces it and getCurrentChat returns it, null
 * until it is first set. getInstance always returns the same object.
 */
package shared.main.mobile.chat.manager;

import android.content.Context;

/**
 * The chat whose data was loaded last.
 */
public class ChatGroupCache {
    private static final ChatGroupCache INSTANCE = new ChatGroupCache();
    private String currentChat;

    public static ChatGroupCache getInstance(Context context) {
        return INSTANCE;
    }

    public String getCurrentChat() {
        return currentChat;
    }

    public void setCurrentChat(String chatId) {
        this.currentChat = chatId;
    }
}
