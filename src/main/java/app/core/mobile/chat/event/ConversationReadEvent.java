package app.core.mobile.chat.event;

/**
 * Posted when a conversation has been read, so that unread counts are refreshed.
 */
public class ConversationReadEvent {
}
