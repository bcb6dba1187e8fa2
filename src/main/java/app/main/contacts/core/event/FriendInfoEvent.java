package app.main.contacts.core.event;

/**
 * Posted when a friend's details have changed.
 */
public class FriendInfoEvent {
}
