package app.core.mobile.chat.event;

/**
 * Posted to refresh the chat lists.
 */
public class ChatRefreshEvent {
}
