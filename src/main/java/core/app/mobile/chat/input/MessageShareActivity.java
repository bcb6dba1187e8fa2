/*
 * Shows every chat conversation held by the chat client, each listed by its conversation id.
 * Tapping one builds a ForwardSender aimed at that chat and forwards the message bodies that came
 * in the intent extra "chatMessageBodyList". The result code from the sender picks which toast is
 * shown, and the screen closes whatever the outcome. The conversations list and the names list are
 * filled in the same order, so a list position is an index into both.
 */
package core.app.mobile.chat.input;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import app.chat.group.ForwardSender;
import app.chat.group.GroupHelper;
import app.common.task.TaskCallback2;
import app.common.util.ToastUtils;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.ui.base.BaseActivity;
import app.topic.editor.MessageForwarder;

/**
 * Chooses the chat to forward a message to: lists the user's conversations; a tap forwards the messages of
 * "chatMessageBodyList" there and closes the screen.
 */
public class MessageShareActivity extends BaseActivity {
    public ListView listView;
    /**
     * Kept beside the adapter's names so that a tapped position can be turned back into its
     * EMConversation.
     */
    private final List<EMConversation> conversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once in onCreate; conversations that start later do not appear until the screen is
        // opened again.
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        List<String> names = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            names.add(conversation.conversationId());
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> forwardTo(conversations.get(position)));
        setContentView(listView);
    }

    private void forwardTo(EMConversation conversation) {
        final ForwardSender sender = new ForwardSender(this);
        String chatId = conversation.conversationId();
        // A group conversation targets the group looked up by the conversation id; any other
        // conversation is treated as a one-to-one chat with the person whose uid is that id.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            sender.setTargetGroup(GroupHelper.getGroup(chatId));
        } else {
            ContactPersonInfo person = AttentionManager.getInstance(this).getContactPerson(chatId);
            // When the person is not among the user's contacts, a bare ContactPersonInfo holding
            // only the uid stands in, so the forward can still go ahead.
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(chatId);
            }
            sender.setTargetPerson(person);
        }
        // Read from the intent only at tap time, so the extra must be present when the screen is
        // started.
        ArrayList<ChatMessageBody> messages = getIntent().getParcelableArrayListExtra("chatMessageBodyList");
        sender.forwardMessages(messages, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // Result 1 also hands the sender's targets to MessageForwarder before showing the
                // success toast; 2 shows the failure text, while 6 and 7 each show their own fixed
                // message.
                if (result.equals(1)) {
                    new MessageForwarder().forward(MessageShareActivity.this, sender.getForwardTargets());
                    ToastUtils.show(MessageShareActivity.this, getString(R.string.forward_successful));
                } else if (result.equals(2)) {
                    ToastUtils.show(MessageShareActivity.this, getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils.show(MessageShareActivity.this, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils.show(MessageShareActivity.this, "不能跟自己聊天");
                }
                // Runs for every result, including codes that match no branch, which close the
                // screen without a toast.
                finish();
            }
        });
    }
}
