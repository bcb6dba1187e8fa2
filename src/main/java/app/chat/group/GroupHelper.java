/*
 * Answers questions about IM groups from a static map of saved EMGroup copies, which take priority
 * over the IM client's own group cache, and fills that map from server fetches. Group settings are
 * read as JSON from the group's description, and a description that does not parse counts as empty
 * settings. Messages are stored into or sent through the IM chat manager, keyed by the
 * conversation id worked out from each message. The instance keeps per-chat @-mention lists, the
 * bound chats and an error callback for syncGroups; static members share the savedGroups lock,
 * instance members the instance lock.
 */
package app.chat.group;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.common.task.TaskCallback;
import app.mobile.main.chat.util.ChatTipMessageFactory;

/**
 * The IM groups this client knows: the saved copies first, then the IM client's own.
 */
public class GroupHelper {
    /**
     * Keyed by group id; it is also the lock for every static read and write of the saved copies.
     */
    private static final Map<String, EMGroup> savedGroups = new HashMap<>();

    /**
     * The group as kept on this device, or null.
     */
    public static EMGroup getLocalGroup(String groupId) {
        // Only the map read is locked; the IM client is asked outside the lock.
        synchronized (savedGroups) {
            EMGroup group = savedGroups.get(groupId);
            if (group != null) {
                return group;
            }
        }
        return EMClient.getInstance().groupManager().getGroup(groupId);
    }

    /**
     * Asks the IM server for the group; throws when the server does not know it.
     */
    public static EMGroup fetchGroupFromServer(String groupId) throws HyphenateException {
        // Fetches the whole list of joined groups and scans it by id, so a group the user is not
        // in is reported as not found.
        for (EMGroup group : EMClient.getInstance().groupManager().getJoinedGroupsFromServer()) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        throw new HyphenateException(600, "group not found: " + groupId);
    }

    public static void saveGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        synchronized (savedGroups) {
            // A later copy with the same id replaces the earlier one.
            savedGroups.put(group.getGroupId(), group);
        }
    }

    private static GroupHelper instance;
    /**
     * Chat id to the ids of messages that mentioned the user, in the order they were added.
     */
    private final Map<String, List<String>> atMeUids = new HashMap<>();
    private final Set<String> boundChats = new HashSet<>();
    private EMCallBack callback;

    /**
     * The context is unused; one instance serves the whole process.
     */
    public static synchronized GroupHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GroupHelper();
        }
        return instance;
    }

    /** The group as kept on this device, or null. */
    public static EMGroup getGroup(String groupId) {
        return getLocalGroup(groupId);
    }

    /** The group of this id, or else the first group of this name, as kept on this device. */
    public static EMGroup findGroup(String idOrName) {
        // The id lookup checks both the saved copies and the IM client; the name search then
        // covers saved copies only, in HashMap order, so with duplicate names the match is not
        // fixed.
        EMGroup group = getLocalGroup(idOrName);
        if (group != null) {
            return group;
        }
        synchronized (savedGroups) {
            for (EMGroup saved : savedGroups.values()) {
                if (TextUtils.equals(saved.getGroupName(), idOrName)) {
                    return saved;
                }
            }
        }
        return null;
    }

    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return fetchGroupFromServer(groupId);
    }

    /** Fetches the group in the background, keeps it, and hands it (or null) to the callback. */
    public static void fetchGroup(final String groupId, final boolean save, final TaskCallback callback) {
        // A plain thread, so the callback runs on that thread, not the main thread; a failed fetch
        // hands it null and saves nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMGroup group = null;
                try {
                    group = fetchGroupFromServer(groupId);
                    if (save) {
                        saveGroup(group);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onPostExecute(group);
                }
            }
        }).start();
    }

    public static void cacheGroup(EMGroup group) {
        saveGroup(group);
    }

    public static GroupChatInfo toGroupChatInfo(EMGroup group) {
        return group == null ? null : new GroupChatInfo(group);
    }

    public static GroupChatInfo getGroupInfo(String groupId) {
        return toGroupChatInfo(getLocalGroup(groupId));
    }

    /** A group that was never given a name carries its id as its name. */
    public static boolean isUnnamed(GroupChatInfo info) {
        return info == null || TextUtils.isEmpty(info.getName()) || TextUtils.equals(info.getName(), info.getGroupId());
    }

    /** Whether only the owner and the admins may speak: "allMute" of the group's settings. */
    public static boolean isAllMuted(EMGroup group) {
        // Any value other than 1, or no settings at all, reads as not muted.
        return group != null && extOf(group).optInt("allMute", 0) == 1;
    }

    /** Whether read receipts show: "showRead" of the group's settings. */
    public static int getShowReadFlag(EMGroup group) {
        return group == null ? 0 : extOf(group).optInt("showRead", 0);
    }

    /** Whether members may not add one another as friends. */
    public static boolean isRestricted(String groupId) {
        EMGroup group = getLocalGroup(groupId);
        // Reads the device's copy, not the server, so a restriction set elsewhere shows only once
        // that copy is refreshed.
        return group != null && extOf(group).optInt("restrict", 0) == 1;
    }

    /**
     * Anything that does not parse as a JSON object gives an empty object, so every setting then
     * reads as its default.
     */
    private static JSONObject extOf(EMGroup group) {
        try {
            return new JSONObject(group.getDescription());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The conversation id of a message: the group, or the other person. */
    public static String getGroupId(EMMessage message) {
        // Group and chat-room messages, and messages this user sent, are keyed by the receiver; a
        // received one-to-one message by its sender, e.g. a message from user B lands in
        // conversation B.
        if (message.getChatType() != EMMessage.ChatType.Chat || message.direct() == EMMessage.Direct.SEND) {
            return message.getTo();
        }
        return message.getFrom();
    }

    private static EMConversation conversationOf(EMMessage message) {
        // true creates the conversation when it does not exist yet, so storing into a new chat
        // still has a conversation to use.
        return EMClient.getInstance().chatManager().getConversation(getGroupId(message),
                message.getChatType() == EMMessage.ChatType.Chat
                        ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat, true);
    }

    /** Stores a message in its conversation, in its place by time, without sending it. */
    public static void saveMessage(EMMessage message) {
        conversationOf(message).insertMessage(message);
    }

    public static void insertMessage(EMMessage message) {
        saveMessage(message);
    }

    public static void addEmptyMessage(EMMessage message) {
        saveMessage(message);
    }

    public static void sendMessage(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public static void deleteConversation(Context context, String chatId) {
        EMClient.getInstance().chatManager().deleteConversation(chatId, true);
    }

    public static void removeEmptyChat(Context context, String chatId) {
        deleteConversation(context, chatId);
    }

    /** The user left the group: its conversation and its copy go. */
    public static void removeGroupChat(Context context, String chatId) {
        deleteConversation(context, chatId);
        // The conversation goes first, then the saved copy; getLocalGroup may still find the group
        // through the IM client afterwards.
        synchronized (savedGroups) {
            savedGroups.remove(chatId);
        }
    }

    /** The uids of the messages that @-mentioned the user in the chat, latest last. */
    public synchronized List<String> getAtMeUids(String chatId) {
        List<String> uids = atMeUids.get(chatId);
        // Returns a copy, so callers can change it without touching the stored list; a chat with
        // none gives an empty list.
        return uids == null ? new ArrayList<String>() : new ArrayList<>(uids);
    }

    public synchronized void addAtMe(String chatId, String msgId) {
        if (!atMeUids.containsKey(chatId)) {
            atMeUids.put(chatId, new ArrayList<String>());
        }
        // Entries are message ids, appended in call order with duplicates kept.
        atMeUids.get(chatId).add(msgId);
    }

    public synchronized void clearAtMe(String chatId) {
        atMeUids.remove(chatId);
    }

    /** The IM callback told of the group errors. */
    public void setCallback(EMCallBack callback) {
        this.callback = callback;
    }

    /** The chats whose new messages are kept for the chat screen instead of notified. */
    public synchronized void bindChat(String chatId) {
        boundChats.add(chatId);
    }

    public synchronized void unbindChat(String chatId) {
        boundChats.remove(chatId);
    }

    /** Reads the joined groups from the IM server into the saved copies. */
    public void syncGroups() {
        try {
            // A failure stops the sync partway: groups saved before the error stay, the error goes
            // to the callback if one is set, and saved copies are never removed here.
            for (EMGroup group : EMClient.getInstance().groupManager().getJoinedGroupsFromServer()) {
                saveGroup(group);
            }
        } catch (HyphenateException e) {
            if (callback != null) {
                callback.onError(e.getErrorCode(), e.getMessage());
            }
        }
    }

    /** The group as kept on this device, or null. */
    public static EMGroup getGroupFromCache(String groupId) {
        return getLocalGroup(groupId);
    }

    /** Reads the group kept by the IM client into the saved copies. */
    public static EMGroup loadGroup(String groupId) {
        // Reads the IM client's copy, bypassing the saved map, and replaces any saved copy; a null
        // group is returned without saving.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        saveGroup(group);
        return group;
    }

    /** Asks the IM server for the group, and keeps the answer when save is set. */
    public static EMGroup fetchGroupFromServer(String groupId, boolean save) throws HyphenateException {
        EMGroup group = fetchGroupFromServer(groupId);
        if (save) {
            saveGroup(group);
        }
        return group;
    }

    /**
     * Same rule as the GroupChatInfo version, applied to the group's own name.
     */
    public static boolean isUnnamed(EMGroup group) {
        return group == null || TextUtils.isEmpty(group.getGroupName()) || TextUtils.equals(group.getGroupName(), group.getGroupId());
    }

    public static boolean isGroupAdmin(EMGroup group, String uid) {
        return group != null && group.getAdminList().contains(uid);
    }

    public static boolean isGroupMuted(EMGroup group, String uid) {
        return group != null && group.getMuteList().contains(uid);
    }

    /** Whether the user is in the group, as the IM client knows. */
    public boolean isJoined(String groupId) {
        // The IM client is asked before the saved copies, and a group known to either counts as
        // joined.
        return EMClient.getInstance().groupManager().getGroup(groupId) != null || getLocalGroup(groupId) != null;
    }

    /** A group of a class is named after its class until renamed. */
    public static boolean hasDefaultName(GroupChatInfo info) {
        return isUnnamed(info);
    }

    /** Stores a message that came from elsewhere (the server, a tip) in its conversation. */
    public static void importMessage(EMMessage message) {
        saveMessage(message);
    }
}
