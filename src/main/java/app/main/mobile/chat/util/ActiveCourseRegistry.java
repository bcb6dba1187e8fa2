/*
 * Holds one static set of chat ids for the whole process, empty again after a restart.
 */
package app.main.mobile.chat.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The class chats whose activity tip the user closed.
 */
public class ActiveCourseRegistry {
    public static final Set<String> dismissedChatIds = new HashSet<>();
}
