/*
 * Process-wide store, shared through one instance, recording which uids read each group message
 * and which uids were its members. Both maps are keyed by message id. All methods synchronize on
 * the instance, so receipts from other threads cannot interleave with reads.
 */
package core.app.mobile.chat.read;

import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who read which group message, as the read receipts told.
 */
public class ReadStatusManager {
    private static final ReadStatusManager INSTANCE = new ReadStatusManager();
    private final Map<String, List<String>> readers = new HashMap<>();
    private final Map<String, List<String>> members = new HashMap<>();

    public static ReadStatusManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMembers(String msgId, List<String> uids) {
        // Copies the uids, so later changes to the caller's list do not reach this map; a second
        // call for the same message replaces the earlier members.
        members.put(msgId, new ArrayList<>(uids));
    }

    public synchronized void addReader(String msgId, String uid) {
        // The list for a message is created on its first receipt, and uids are appended in arrival
        // order without a duplicate check.
        if (!readers.containsKey(msgId)) {
            readers.put(msgId, new ArrayList<String>());
        }
        readers.get(msgId).add(uid);
    }

    public synchronized MsgReadUsers getReadUsers(EMMessage message) {
        List<String> read = readers.get(message.getMsgId());
        List<String> all = members.get(message.getMsgId());
        // A message with no receipts or no member list yet gets an empty list in that place
        // instead of null.
        return new MsgReadUsers(read == null ? new ArrayList<String>() : read,
                all == null ? new ArrayList<String>() : all);
    }
}
