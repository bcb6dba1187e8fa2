package app.core.mobile.chat.event;

/**
 * Posted when the messages of the chat list changed.
 */
public class ChatListEvent {
}
