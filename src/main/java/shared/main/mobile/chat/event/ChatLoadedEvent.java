package shared.main.mobile.chat.event;

/**
 * Posted when a chat's messages have loaded.
 */
public class ChatLoadedEvent {
}
