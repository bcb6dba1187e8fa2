/*
 * Wraps the IM client's chat manager behind one eagerly created instance; init should run before
 * the screens read conversations, since it asks the chat manager to load them all.
 */
package app.chat.group;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * The conversations of the IM client as the chat screens read them: init loads them, remove
 * takes a recalled message out of its conversation.
 */
public class ConversationCache {
    private static final ConversationCache INSTANCE = new ConversationCache();

    public static ConversationCache getInstance(Context context) {
        return INSTANCE;
    }

    public void init() {
        EMClient.getInstance().chatManager().loadAllConversations();
    }

    /** Takes the message out of its conversation. */
    public void remove(EMMessage message) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(GroupHelper.getGroupId(message));
        // A message whose conversation is not found is left alone.
        if (conversation != null) {
            conversation.removeMessage(message.getMsgId());
        }
    }

    /** Forgets the conversation. */
    public void remove(String conversationId, Object unused) {
        // The second argument is ignored; true asks the chat manager to delete the conversation's
        // messages too.
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }
}
