/*
 * A process-wide singleton map from chat id to session, with locked access. getSession gives null
 * for an unknown id, and putSession replaces any existing session.
 */
package app.core.main.chat.store;

import java.util.HashMap;
import java.util.Map;

import app.core.main.chat.model.ChatSession;

/**
 * The chat sessions known so far, by chat id.
 */
public class ChatSessionStore {
    private static final ChatSessionStore INSTANCE = new ChatSessionStore();
    private final Map<String, ChatSession> sessions = new HashMap<>();

    public static ChatSessionStore getInstance() {
        return INSTANCE;
    }

    public synchronized ChatSession getSession(String chatId) {
        return sessions.get(chatId);
    }

    public synchronized void putSession(String chatId, ChatSession session) {
        sessions.put(chatId, session);
    }
}
