package app.main.contacts.core.event;

/**
 * Posted when the friend list has changed.
 */
public class FriendListEvent {
}
