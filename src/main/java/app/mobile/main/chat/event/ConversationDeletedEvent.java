/*
 * Carries the id of the deleted conversation, fixed at construction, to whoever receives the
 * event.
 */
package app.mobile.main.chat.event;

/**
 * Posted when a conversation is deleted.
 */
public class ConversationDeletedEvent {
    private final String chatId;

    public ConversationDeletedEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
