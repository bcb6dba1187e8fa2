/*
 * Builds IM messages for one target, the group when set or else the person, from attachments and
 * message bodies, sends them through the IM chat manager and records the target as a
 * ForwardHistory. A target must be set before forwarding; check runs first, and every outcome,
 * failures included, goes to the callback's onPostExecute. When both targets are set the group
 * wins. forwardTargets grows by one entry per successful call, and this class never clears it.
 */
package app.chat.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import app.chat.message.MessageFactory;
import app.common.task.TaskCallback;

/**
 * Forwards messages and attachments to one person or one group chat. The callback gets 1 when
 * all were sent, 2 when there was nothing to send, 6 when the group is muted and 7 when the
 * person is the user.
 */
public class ForwardSender {
    private final Context context;
    private ContactPersonInfo targetPerson;
    private EMGroup targetGroup;
    private final List<ForwardHistory> forwardTargets = new ArrayList<>();

    public ForwardSender(Context context) {
        this.context = context;
    }

    public void setTargetPerson(ContactPersonInfo person) {
        this.targetPerson = person;
    }

    public void setTargetGroup(EMGroup group) {
        this.targetGroup = group;
    }

    /** Where the messages went, to be kept as recent forward targets. */
    public List<ForwardHistory> getForwardTargets() {
        return forwardTargets;
    }

    public void forwardMessages(List<ChatMessageBody> messages, TaskCallback callback) {
        forwardAttachmentsAndMessages(null, messages, callback);
    }

    public void forwardAttachments(List<Attachment> attachments, TaskCallback callback) {
        forwardAttachmentsAndMessages(attachments, null, callback);
    }

    public void forwardAttachmentsAndMessages(List<Attachment> attachments, List<ChatMessageBody> messages,
                                              TaskCallback callback) {
        int code = check();
        if (code != 1) {
            callback.onPostExecute(code);
            return;
        }
        List<EMMessage> toSend = new ArrayList<>();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                toSend.add(MessageFactory.createAttachmentMessage(targetId(), attachment));
            }
        }
        if (messages != null) {
            for (ChatMessageBody body : messages) {
                // Bodies without a type or content are skipped silently; if every one is skipped,
                // the callback gets 2.
                if (body.getType() != null && body.getMessageBody() != null) {
                    EMMessage message = EMMessage.createSendMessage(body.getType());
                    message.addBody(body.getMessageBody());
                    message.setTo(targetId());
                    toSend.add(message);
                }
            }
        }
        if (toSend.isEmpty()) {
            callback.onPostExecute(2);
            return;
        }
        for (EMMessage message : toSend) {
            // Sender and chat type are set here for both kinds, so attachment messages from
            // MessageFactory get them too.
            message.setFrom(AccountManager.getInstance().getAccount().getUid());
            message.setChatType(targetGroup != null ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
            // Messages are handed to the chat manager one by one without waiting for delivery, so
            // 1 means each was handed over.
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        ForwardHistory history = new ForwardHistory();
        history.setId(targetId());
        history.setName(targetGroup != null ? targetGroup.getGroupName() : targetPerson.getName());
        // Target type 0 marks a group and 1 a person.
        history.setTargetType(targetGroup != null ? 0 : 1);
        history.setUserId(AccountManager.getInstance().getAccount().getUid());
        forwardTargets.add(history);
        callback.onPostExecute(1);
    }

    private int check() {
        if (targetGroup != null) {
            return GroupHelper.isAllMuted(targetGroup) ? 6 : 1;
        }
        // Neither target set counts as nothing to send.
        if (targetPerson == null) {
            return 2;
        }
        // A person with no uid passes the self check.
        return targetPerson.getUid() != null
                && targetPerson.getUid().equals(AccountManager.getInstance().getAccount().getUid()) ? 7 : 1;
    }

    /**
     * Called only after check returned 1, which with no group means the person is set.
     */
    private String targetId() {
        return targetGroup != null ? targetGroup.getGroupId() : targetPerson.getUid();
    }
}
