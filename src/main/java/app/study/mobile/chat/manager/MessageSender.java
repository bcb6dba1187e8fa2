/*
 * Wraps one EMConversation and a message list that the chat screen's adapter also holds. Sends and
 * updates go to EMClient's chat manager, then call refresh. refresh queues on the main thread a
 * rebuild of the shared list from the conversation, then callback.notifyDataSetChanged, then,
 * while autoScroll is set, a scroll to the end. All rebuilds go through the one main-looper
 * handler, so they run in the order they were asked, together with the work that loadFrom queues
 * after them.
 */
package app.study.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.chat.message.MessageFactory;
import app.common.json.JsonParser;
import app.core.main.chat.ChatCallback;
import app.core.mobile.chat.ChatMessage;
import app.core.mobile.chat.helper.VoicePlayer;

/**
 * Sends the messages of one conversation and keeps the chat screen's message list in step with
 * it: after each send or refresh the list holds the conversation's messages (commands and empty
 * placeholders left out).
 */
public class MessageSender {
    private final Context context;
    /**
     * Shared with the adapter: it is changed in place, never replaced, and within this class only
     * inside refresh's main-thread task.
     */
    private final List<ChatMessage> messages;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatEvents.Listener listener;
    private ChatCallback callback;
    private ChatRecordListView listView;
    private EMConversation conversation;
    private int chatMode;
    /**
     * Read when a queued refresh runs, not when it is asked, so a change made before it runs still
     * counts.
     */
    private boolean autoScroll = true;
    private boolean loadMoreEnabled;
    private boolean pending;

    public MessageSender(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setListener(ChatEvents.Listener listener) {
        this.listener = listener;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    public void setListView(ChatRecordListView listView) {
        this.listView = listView;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
        // Also runs when the conversation is null, which empties the list.
        refresh();
    }

    public EMConversation getConversation() {
        return conversation;
    }

    /** Whether a conversation is set, so that messages can be sent. */
    public boolean isEnabled() {
        return conversation != null;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /** Whether older pages were loaded into the conversation beyond its latest messages. */
    public boolean isPending() {
        return pending;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /** The list reached its end again: new messages scroll it along. */
    public void onNearBottom() {
        autoScroll = true;
    }

    /** Shows the latest messages. */
    public void loadLatest() {
        autoScroll = true;
        refresh();
    }

    /** Shows the messages from the one with this id on. */
    public void loadFrom(final String msgId) {
        // Scrolling is turned off first, so the rebuild does not jump to the end before the
        // selection below.
        autoScroll = false;
        pending = true;
        refresh();
        // Queued after the refresh's task on the same handler, so the list is already rebuilt when
        // this searches it; if the id is not found, the list does not move.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messages.size(); i++) {
                    // Index i in messages is used as the list position.
                    if (messages.get(i).getMessage().getMsgId().equals(msgId) && listView != null) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });
    }

    /** Reads the conversation's messages into the list again, on the main thread. */
    public void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled in one main-thread task, so the adapter never draws a
                // half-built list.
                messages.clear();
                if (conversation != null) {
                    for (EMMessage message : conversation.getAllMessages()) {
                        // CMD messages, and those that MessageFactory calls empty, are left out,
                        // so the list can hold fewer items than the conversation.
                        if (message.getType() != EMMessage.Type.CMD && !MessageFactory.isEmptyMessage(message)) {
                            messages.add(new ChatMessage(message));
                        }
                    }
                }
                if (callback != null) {
                    callback.notifyDataSetChanged();
                }
                if (autoScroll) {
                    scrollToBottom();
                }
            }
        });
    }

    public void scrollToBottom() {
        // The count check avoids setSelection(-1) on an empty list.
        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /** The conversation's id as the chat's information JSON. */
    public String getChatInfo() {
        JSONObject json = new JSONObject();
        try {
            // An empty chatid stands for no conversation; general is always 0.
            json.put("chatid", conversation == null ? "" : conversation.conversationId());
            json.put("general", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Sends the message from the signed-in user, with the attachment as its "attachment"
     * attribute; a message sent again leaves its old place in the conversation first.
     */
    public void send(EMMessage message, Attachment attachment, boolean resend) {
        if (attachment != null) {
            // The attachment is stored on the message as JSON text.
            message.setAttribute("attachment", JsonParser.getInstance().toJson(attachment));
        }
        message.setFrom(AccountManager.getInstance().getAccount().getUid());
        if (resend && conversation != null) {
            // Removed by id first, so the message is not listed both in its old place and as newly
            // sent.
            conversation.removeMessage(message.getMsgId());
        }
        // A send always scrolls to the end, even after loadFrom turned scrolling off.
        autoScroll = true;
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /** Stores an edited message; cancelQuote drops the message it quoted. */
    public void updateMessage(EMMessage message, boolean cancelQuote) {
        if (cancelQuote) {
            // An empty quote attribute marks the message as quoting nothing.
            message.setAttribute("quote", "");
        }
        EMClient.getInstance().chatManager().updateMessage(message);
        refresh();
    }

    /** Plays a voice message and marks it listened. */
    public void playVoice(EMMessage message) {
        // Only file bodies carry a local path; null and other messages are ignored.
        if (message == null || !(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        message.setListened(true);
        VoicePlayer.getInstance().play(((EMFileMessageBody) message.getBody()).getLocalUrl());
    }

    /** The messages that the list shows now. */
    public List<EMMessage> getShownMessages() {
        // A new list holding what the last refresh to run produced; a refresh still queued is not
        // yet in it.
        List<EMMessage> shown = new ArrayList<>();
        for (ChatMessage message : messages) {
            shown.add(message.getMessage());
        }
        return shown;
    }
}
