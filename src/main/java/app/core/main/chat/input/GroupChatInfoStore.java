/*
 * A static cache, locked at class level, that is filled through put and read by chat id.
 */
package app.core.main.chat.input;

import com.elnoren.mobile.chat.bean.GroupChatInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The group chats of communities (circles) loaded so far, by chat id.
 */
public class GroupChatInfoStore {
    private static final Map<String, GroupChatInfo> INFOS = new HashMap<>();

    /** The community group chat of this id, or null for a group of no community. */
    public static synchronized GroupChatInfo getGroupChatInfo(String chatId) {
        return INFOS.get(chatId);
    }

    public static synchronized void put(GroupChatInfo info) {
        // Infos without a circle id are never stored, so get returns null for them; a later put
        // with the same chat id replaces the earlier one.
        if (info.getCircleId() != null) {
            INFOS.put(info.getChatId(), info);
        }
    }
}
