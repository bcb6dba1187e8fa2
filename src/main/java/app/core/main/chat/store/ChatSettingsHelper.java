/*
 * Copies a group's all-muted flag into the stored ChatSession of that chat. It creates and
 * registers the session the first time one is needed.
 */
package app.core.main.chat.store;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.chat.group.GroupHelper;
import app.core.main.chat.model.ChatSession;

/**
 * Reads a chat's settings again after they were changed.
 */
public class ChatSettingsHelper {

    /** Reads the group's mute into the chat's session. */
    public static void update(Context context, String chatId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
        // With no locally known group, nothing changes and no session is created.
        if (group == null) {
            return;
        }
        ChatSession session = ChatSessionStore.getInstance().getSession(chatId);
        if (session == null) {
            // A new session takes the chat id as its session id and is stored before the mute is
            // set, so the store already holds it when the flag is written.
            session = new ChatSession();
            session.setSessionId(chatId);
            ChatSessionStore.getInstance().putSession(chatId, session);
        }
        session.setMuted(GroupHelper.isAllMuted(group));
    }
}
