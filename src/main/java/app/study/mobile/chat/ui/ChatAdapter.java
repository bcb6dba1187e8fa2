/*
 * Turns each ChatMessage of the shared list into one row: a TextView line built from a forward
 * mark, the sender's name and the text, wrapped with an attachment card when the message carries
 * an "attachment" JSON attribute. The forward choices live in ForwardManager's list, not in the
 * adapter. Edit-mode taps change that list, report its size to the ChatCallback and redraw every
 * row. Sender names come from a local map, then from the callback. Unknown senders are loaded
 * through the callback, whose answer returns through updateContact. setActivity must come before
 * the first row is drawn, since senderName and every click use it.
 */
package app.study.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import app.core.main.chat.ChatCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.base.mobile.router.AppRouter;
import app.common.json.JsonParser;
import app.core.mobile.chat.ChatMessage;
import app.note.ForwardManager;
import shared.main.mobile.chat.event.RedPacketEvent;

/**
 * The rows of the chat's message list: each message with its sender and its text, or the name and
 * the card of the attachment it carries. In edit mode each row shows whether it is chosen to be forwarded,
 * and a tap chooses it or takes it off; otherwise a tap on a message's line opens its sender's profile.
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatMessage> messages;
    private ChatCallback activity;
    private String avatar;
    private boolean editMode;
    /**
     * Only the row whose msgId equals this one's gets the "> " prefix; null marks none.
     */
    private MsgMarkInfo markInfo;
    /** The senders loaded or changed since the list opened; null for one asked for and not (yet) found. */
    private final Map<String, ContactPersonInfo> contacts = new HashMap<>();

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setActivity(ChatCallback activity) {
        this.activity = activity;
    }

    /** The picture of the signed-in user, shown beside the messages they sent. */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws every row, so the "[x] " / "[ ] " marks and the tap behaviour switch at once.
        notifyDataSetChanged();
    }

    /** Marks the message found by a search. */
    public void markMessage(MsgMarkInfo markInfo) {
        this.markInfo = markInfo;
        notifyDataSetChanged();
    }

    /** A person's name or picture changed: the rows show it again. */
    public void updateContact(ContactPersonInfo contact) {
        contacts.put(contact.getUid(), contact);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a message's id shifts when messages are inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position).getMessage();
        // A missing or empty attribute means a plain text row; otherwise the JSON is parsed into
        // the Attachment that the card shows.
        String json = message.getStringAttribute("attachment", null);
        final Attachment attachment = TextUtils.isEmpty(json) ? null
                : JsonParser.getInstance().fromJson(json, Attachment.class);
        // A recycled view is reused only when it is a bare TextView with no click listener and
        // this message has no attachment; card rows are always built anew.
        TextView view = attachment == null && convertView instanceof TextView && !convertView.hasOnClickListeners()
                ? (TextView) convertView : new TextView(context);
        // Attachment rows show the attachment's type label in place of the message body.
        String text = attachment == null ? textOf(message) : attachment.getTypeLabel();
        if (markInfo != null && TextUtils.equals(markInfo.getMsgId(), message.getMsgId())) {
            text = "> " + text;
        }
        // A fresh info for this msgId is looked up in the shared list with contains and remove, so
        // both depend on how MessageForwardInfo compares.
        final MessageForwardInfo info = new MessageForwardInfo(message.getMsgId());
        final List<MessageForwardInfo> forwardList = ForwardManager.getInstance().getForwardList();
        // Outside edit mode there is no mark; in it, e.g. a chosen message from "u1" reads "[x]
        // u1: hello".
        String mark = !editMode ? "" : forwardList.contains(info) ? "[x] " : "[ ] ";
        view.setText(mark + senderName(message.getFrom()) + ": " + text);
        View row = attachment == null ? view : cardRow(view, attachment);
        if (editMode) {
            row.setOnClickListener(v -> {
                // remove returns false when the message was not chosen, so one tap adds it and the
                // next takes it off. For example, with two chosen, a tap on a third reports 3 to
                // setForwardEnabled.
                if (!forwardList.remove(info)) {
                    forwardList.add(info);
                }
                activity.setForwardEnabled(forwardList.size());
                notifyDataSetChanged();
            });
        } else if (attachment == null) {
            row.setOnClickListener(v -> activity.openUserInfo(message.getFrom()));
        }
        // Returning true consumes the long press, so no click follows; the attachment passed may
        // be null.
        row.setOnLongClickListener(v -> {
            activity.showMessageMenu(v, message, attachment);
            return true;
        });
        return row;
    }

    /** The sender's name as the app holds it; an unknown sender is loaded once and shows its uid till then. */
    private String senderName(String uid) {
        // A cached non-null entry wins. A null marker falls through to the callback's lookup on
        // every draw.
        ContactPersonInfo person = contacts.get(uid) != null ? contacts.get(uid) : activity.getContactPersonInfo(uid);
        // The null marker makes the load start only once per uid, even if it never answers.
        if (person == null && !contacts.containsKey(uid)) {
            contacts.put(uid, null);
            activity.loadContactPerson(uid, this::updateContact);
        }
        // A sender with no entry or an empty show name shows the uid itself, e.g. "u1: hi".
        return person == null || TextUtils.isEmpty(person.getShowName()) ? uid : person.getShowName();
    }

    /** The message's line with its attachment's card under it; a tap opens the attachment. */
    private View cardRow(TextView line, final Attachment attachment) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(line);
        AttachmentView card = AttachmentViewLayout.createView(context, attachment);
        // Both the card and the whole row open the attachment, so a tap on the line text also
        // opens it.
        card.setOnAttachmentClickListener(this::openAttachment);
        row.addView(card);
        card.setAttachment(attachment);
        row.setOnClickListener(v -> openAttachment(attachment));
        return row;
    }

    /** A red packet opens in the chat that shows it; the others as the app opens attachments. */
    private void openAttachment(Attachment attachment) {
        // Only type 19 with a red packet present goes through EventBus with the packet's id.
        // Anything else, including type 19 without a packet, goes to the router's attachment
        // handler.
        if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
            EventBus.getDefault().post(new RedPacketEvent(context, attachment.getAtt_red_packet().getId()));
        } else {
            AppRouter.getAttachmentHandler().openAttachment(context, attachment);
        }
    }

    private static String textOf(EMMessage message) {
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        if (message.getBody() instanceof EMFileMessageBody) {
            // A file body shows the lower-cased type and its local path, e.g. an IMAGE message
            // reads "[image] " plus the path. Other bodies show only "[voice]"-style type tags.
            return "[" + message.getType().name().toLowerCase() + "] "
                    + ((EMFileMessageBody) message.getBody()).getLocalUrl();
        }
        return "[" + message.getType().name().toLowerCase() + "]";
    }
}
