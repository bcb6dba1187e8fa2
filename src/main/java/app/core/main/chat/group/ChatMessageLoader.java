package app.core.main.chat.group;

import com.hyphenate.chat.EMMessage;

import app.study.mobile.chat.manager.MessageSender;

/**
 * Pages a conversation's messages into the chat list through its sender.
 */
public class ChatMessageLoader {
    private final MessageSender sender;
    private boolean online;
    private boolean loadingMore;

    public ChatMessageLoader(MessageSender sender) {
        this.sender = sender;
    }

    /** Whether the other person is online. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void refresh() {
        sender.refresh();
    }

    /** Loads the page before the shown messages. */
    public void loadPreviousPage() {
        if (sender.getConversation() != null && !sender.getConversation().getAllMessages().isEmpty()) {
            sender.getConversation().loadMoreMsgFromDB(
                    sender.getConversation().getAllMessages().get(0).getMsgId(), 20);
        }
        sender.refresh();
    }

    public void reloadLatest() {
        sender.refresh();
    }

    public void scrollToLatest() {
        sender.loadLatest();
    }

    /**
     * The text of the unread bar, empty when fewer than count messages are unread up to the
     * message lastMsgId.
     */
    public String queryUnreadText(String lastMsgId, int count) {
        if (sender.getConversation() == null) {
            return "";
        }
        int unread = 0;
        for (EMMessage message : sender.getConversation().getAllMessages()) {
            if (message.isUnread()) {
                unread++;
            }
            if (message.getMsgId().equals(lastMsgId)) {
                break;
            }
        }
        if (unread < count) {
            return "";
        }
        return count + "";
    }
}
