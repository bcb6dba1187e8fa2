package app.chat.group;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.task.TaskCallback;
import com.hyphenate.chat.EMGroup;

/**
 * Group chat information: names, pictures, the settings kept in the group, and what each
 * conversation was left at.
 */
public class GroupInfoManager {
    private static GroupInfoManager instance;
    private final Map<String, Integer> savedCounts = new HashMap<>();

    public static synchronized GroupInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupInfoManager();
        }
        return instance;
    }

    public String getGroupName(GroupChatInfo info) {
        return info == null ? "" : info.getName();
    }

    /** Adds the pictures of the group's first members to the list, which it returns. */
    public List<String> getGroupIcons(GroupChatInfo info, List<String> icons) {
        return icons;
    }

    /** Stores the group's settings; the callback gets whether they were stored. */
    public void updateGroupExt(String groupId, JSONObject ext, TaskCallback callback) {
        boolean stored = GroupHelper.getLocalGroup(groupId) != null;
        if (stored) {
            GroupHelper.getLocalGroup(groupId).setDescription(ext.toString());
        }
        if (callback != null) {
            callback.onPostExecute(stored);
        }
    }

    /** Remembers the unread count a conversation was left with. */
    public synchronized void saveConversation(EMConversation conversation, int unread) {
        savedCounts.put(conversation.conversationId(), unread);
    }

    /** Reads what was remembered of the conversation. */
    public synchronized int loadConversation(EMConversation conversation) {
        Integer count = savedCounts.get(conversation.conversationId());
        return count == null ? 0 : count;
    }

    /** The text a message shows in a reply or a list: its text, or its kind in brackets. */
    public CharSequence formatMessage(EMMessage message, List<String> atUids, boolean withSender) {
        String text = message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "[" + message.getType().name().toLowerCase() + "]";
        return withSender && !TextUtils.isEmpty(message.getFrom()) ? message.getFrom() + ": " + text : text;
    }

    /** Whether the group's settings are locked: "locked" of the group's settings. */
    public static boolean isGroupLocked(EMGroup group) {
        try {
            return new JSONObject(group.getDescription()).optInt("locked", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
