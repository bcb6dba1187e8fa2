package shared.main.mobile.chat.event;

/**
 * Posted when the text of a chat's input changed.
 */
public class ChatInputTextChangedEvent {
}
