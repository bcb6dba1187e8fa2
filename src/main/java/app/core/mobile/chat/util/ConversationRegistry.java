/*
 * Process-wide singleton map from group id to session info, with synchronized access. get returns
 * null for an unknown id, and put replaces any earlier entry for that id.
 */
package app.core.mobile.chat.util;

import java.util.HashMap;
import java.util.Map;

import app.core.mobile.chat.model.GroupSessionInfo;

/**
 * The group sessions known to this client, by group id.
 */
public class ConversationRegistry {
    private static final ConversationRegistry INSTANCE = new ConversationRegistry();
    private final Map<String, GroupSessionInfo> sessions = new HashMap<>();

    public static ConversationRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized GroupSessionInfo get(String groupId) {
        return sessions.get(groupId);
    }

    public synchronized void put(String groupId, GroupSessionInfo info) {
        sessions.put(groupId, info);
    }
}
