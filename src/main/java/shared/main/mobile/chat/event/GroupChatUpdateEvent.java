package shared.main.mobile.chat.event;

/**
 * Posted when a group chat's information changed.
 */
public class GroupChatUpdateEvent {
}
