/*
 * Holds a process-wide, mutable set of chat ids. Adding an id twice keeps a single copy.
 */
package shared.main.mobile.chat.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The group chats whose live stream bar the user closed.
 */
public class ChatWindowRegistry {
    public static final Set<String> hiddenLiveChats = new HashSet<>();
}
