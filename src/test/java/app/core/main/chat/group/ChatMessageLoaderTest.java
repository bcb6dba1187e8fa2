/*
 * Appends two received text messages to a chat conversation with u-5 and gives it to a
 * MessageSender. It then expects ChatMessageLoader.queryUnreadText to return an empty string when
 * asked about the first message with a count of 2. Only one unread message lies at or before that
 * first message, and the test expects no unread text for it.
 */
package app.core.main.chat.group;

import static org.junit.Assert.assertEquals;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.study.mobile.chat.manager.MessageSender;

/**
 * The unread bar counts the unread messages up to the given message only.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageLoaderTest {

    @Test
    public void unreadAfterLastMessageIsNotCounted() {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("u-5", EMConversation.EMConversationType.Chat, true);
        EMMessage first = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        conversation.appendMessage(first);
        conversation.appendMessage(EMMessage.createReceiveMessage(EMMessage.Type.TXT));
        MessageSender sender = new MessageSender(RuntimeEnvironment.getApplication(), new ArrayList<>());
        sender.setConversation(conversation);

        assertEquals("", new ChatMessageLoader(sender).queryUnreadText(first.getMsgId(), 2));
    }
}
