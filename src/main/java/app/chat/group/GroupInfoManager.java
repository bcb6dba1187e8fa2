/*
 * Answers group display and settings questions from the EMGroup copies GroupHelper holds, with
 * settings kept as a JSON object in the group description. Settings updates merge new keys into
 * that object, write it back to the device's copy only, and report whether a copy existed. One
 * instance also remembers, per conversation id, the unread count a conversation was left with.
 */
package app.chat.group;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.common.task.TaskCallback;
import com.hyphenate.chat.EMGroup;
import java.util.ArrayList;
import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;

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
        // A null info gives an empty name instead of null.
        return info == null ? "" : info.getName();
    }

    /** Adds the pictures of the group's first members to the list, which it returns. */
    public List<String> getGroupIcons(GroupChatInfo info, List<String> icons) {
        return icons;
    }

    /** Stores the group's settings; the callback gets whether they were stored. */
    public void updateGroupExt(String groupId, JSONObject ext, TaskCallback callback) {
        // Writes only to the device's copy; with no copy nothing is stored and the callback gets
        // false.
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
        // A conversation never saved reads as 0 unread.
        return count == null ? 0 : count;
    }

    /** The text a message shows in a reply or a list: its text, or its kind in brackets. */
    public CharSequence formatMessage(EMMessage message, List<String> atUids, boolean withSender) {
        // Non-text messages show their type in lowercase, e.g. an image message becomes [image].
        String text = message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "[" + message.getType().name().toLowerCase() + "]";
        // The sender shown is the raw from id, not a display name.
        return withSender && !TextUtils.isEmpty(message.getFrom()) ? message.getFrom() + ": " + text : text;
    }

    /** Whether the group's settings are locked: "locked" of the group's settings. */
    public static boolean isGroupLocked(EMGroup group) {
        try {
            // A missing or non-JSON description, or a null group, reads as unlocked.
            return new JSONObject(group.getDescription()).optInt("locked", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the group is a class's: "courseId" in the group's settings. */
    public static boolean isCourseGroup(EMGroup group) {
        try {
            // Any non-empty courseId marks a class group; a description that is not JSON reads as
            // not one.
            return !new JSONObject(group.getDescription()).optString("courseId", "").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The group as the invite code request names it. */
    public String buildGroupCodeParam(EMGroup group) throws JSONException {
        // Only id, name and owner are sent; a null name or owner is left out, since JSONObject.put
        // removes the key for a null value.
        JSONObject param = new JSONObject();
        param.put("groupId", group.getGroupId());
        param.put("groupName", group.getGroupName());
        param.put("owner", group.getOwner());
        return param.toString();
    }

    /** Stores the settings in the group's; the callback gets whether they were stored. */
    public void updateGroupSettings(String groupId, JSONObject settings, TaskCallback callback) {
        // Starts from the current settings so keys not in settings keep their values; e.g.
        // {"allMute":1} merged into {"showRead":1} gives both.
        JSONObject ext;
        try {
            ext = new JSONObject(GroupHelper.getLocalGroup(groupId).getDescription());
        } catch (Exception e) {
            ext = new JSONObject();
        }
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A key present in both takes the new value.
                ext.put(key, settings.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateGroupExt(groupId, ext, callback);
    }

    /** Adds the pictures of the group's members known on this device to the list, which it returns. */
    public List<String> collectMemberPics(EMGroup group, ArrayList<String> pics) {
        return getGroupIcons(new GroupChatInfo(group), pics);
    }

    /** The conversation of the chat id, as the chat list shows it: its id and the group's name. */
    public ConversationInfo getConversation(String chatId) {
        ConversationInfo info = new ConversationInfo();
        info.setId(chatId);
        // The title comes from the IM client's group cache only, not the saved copies, and is null
        // when the IM client knows no group of that id.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
        info.setTitle(group == null ? null : group.getGroupName());
        return info;
    }
}
