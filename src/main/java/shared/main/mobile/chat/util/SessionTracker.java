/*
 * Keeps one process-wide chat id, null until it is set: setCurrentChat replaces it and
 * getCurrentChat returns it. getInstance always returns the same object.
 */
package shared.main.mobile.chat.util;

import android.content.Context;

/**
 * The chat that is open in front, so that its messages are not notified.
 */
public class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();
    private String currentChat;

    public static SessionTracker getInstance(Context context) {
        return INSTANCE;
    }

    public String getCurrentChat() {
        return currentChat;
    }

    public void setCurrentChat(String chatId) {
        this.currentChat = chatId;
    }
}
