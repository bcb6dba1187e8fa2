/*
 * Keeps a per-user list of recent forward targets in the "forward_history" preference file, stored
 * as JSON under the user's uid. It also remembers the last conversation opened, in a static field.
 * Every record call goes through load, drops any entry with the same type and id, puts the new
 * entry first and trims the list to ten before writing it back. Groups are recorded as type 0 and
 * notebooks as type 1. Each removal method ends in removeConversation, which forgets the
 * remembered conversation if it matches and deletes the chat through EMClient.
 */
package app.topic.editor;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.json.JsonParser;
import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;

/**
 * Forwards messages and attachments to chats, and keeps the user's latest forward targets (at
 * most 10, newest first).
 */
public class MessageForwarder {
    /**
     * Cap on stored entries; entries at the end of the list, the oldest, are dropped beyond it.
     */
    private static final int MAX_HISTORY = 10;

    /** Keeps the group as the latest target of the signed-in user. */
    public void record(Context context, Group group) {
        ForwardHistory history = new ForwardHistory();
        history.setId(group.getId());
        history.setName(group.getName());
        history.setTargetType(0);
        Account account = AccountManager.getInstance().getAccount();
        history.setUserId(account.getUid());
        record(context, account, history);
    }

    /** Keeps history as the latest target of the account, in place of an older entry for it. */
    public void record(Context context, Account account, ForwardHistory history) {
        List<ForwardHistory> list = load(context, account);
        Iterator<ForwardHistory> iterator = list.iterator();
        while (iterator.hasNext()) {
            ForwardHistory old = iterator.next();
            // An entry matches only when both the target type and the id agree; the old id goes
            // through String.valueOf, so a null id compares as "null".
            if (old.getTargetType() == history.getTargetType() && String.valueOf(old.getId()).equals(history.getId())) {
                iterator.remove();
            }
        }
        // Newest first: with ten stored entries A to J, recording K gives K, A, …, J, and J is
        // then trimmed away.
        list.add(0, history);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        // apply writes to disk later, but the in-memory preferences already hold the new value for
        // the next load.
        preferences(context).edit().putString(account.getUid(), JsonParser.get().toJson(list)).apply();
    }

    /** The latest targets of the account, newest first. */
    public List<ForwardHistory> load(Context context, Account account) {
        // A missing key, or JSON that parses to null, gives a fresh empty list, so record can
        // always add to the result.
        String json = preferences(context).getString(account.getUid(), null);
        List<ForwardHistory> list = json == null ? null : JsonParser.get().<List<ForwardHistory>>fromJson(json,
                new TypeToken<List<ForwardHistory>>() {
                }.getType());
        return list == null ? new ArrayList<ForwardHistory>() : list;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("forward_history", Context.MODE_PRIVATE);
    }

    /** Keeps the notebook as the latest target (type 1) of the signed-in user. */
    public void record(Context context, NoteBook noteBook) {
        ForwardHistory history = new ForwardHistory();
        history.setId(noteBook.getCid());
        history.setName(noteBook.getName());
        history.setTargetType(1);
        Account account = AccountManager.getInstance().getAccount();
        history.setUserId(account.getUid());
        record(context, account, history);
    }

    /** Offers to forward more to the conversation just sent to; the last one is kept. */
    public void open(Context context, ConversationInfo conversation) {
        // The field is static, so every MessageForwarder instance sees the same remembered
        // conversation.
        lastConversation = conversation;
    }

    /** The conversation was removed: it is forgotten as a forward target. */
    public void removeConversation(Context context, String chatId) {
        if (lastConversation != null && chatId.equals(lastConversation.getId())) {
            lastConversation = null;
        }
        // Deletes the chat even when it isn't the remembered one; chatId must not be null, because
        // equals is called on it.
        EMClient.getInstance().chatManager().deleteConversation(chatId, true);
    }

    /** The user left the chat: it is no longer a forward target. */
    public void forwardToChat(Context context, String chatId) {
        removeConversation(context, chatId);
    }

    private static ConversationInfo lastConversation;

    /** The group is gone: it is no longer a forward target. */
    public void handleGroupRemoved(Context context, String chatId) {
        removeConversation(context, chatId);
    }

    /** Keeps where messages were just forwarded, as the latest targets. */
    public void forward(Context context, List<ForwardHistory> targets) {
        Account account = AccountManager.getInstance().getAccount();
        // Targets are recorded in turn, so the last one ends up first. Forwarding to [X, Y] leaves
        // the history starting Y, X.
        for (ForwardHistory target : targets) {
            record(context, account, target);
        }
    }
}
