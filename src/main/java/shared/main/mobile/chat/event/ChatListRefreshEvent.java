/*
 * Carries the id of the chat whose list should be refreshed. The id is set once at construction.
 */
package shared.main.mobile.chat.event;

/**
 * Posted to refresh the list of a chat.
 */
public class ChatListRefreshEvent {
    private final String chatId;

    public ChatListRefreshEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
