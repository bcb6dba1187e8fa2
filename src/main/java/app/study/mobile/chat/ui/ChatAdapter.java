package app.study.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import app.core.main.chat.ChatCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

import app.common.json.JsonParser;
import app.core.mobile.chat.ChatMessage;

/**
 * The rows of the chat's message list: each message with its sender, its text or the name of
 * what it carries.
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatMessage> messages;
    private ChatCallback activity;
    private String avatar;
    private boolean editMode;
    private MsgMarkInfo markInfo;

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
        notifyDataSetChanged();
    }

    /** Marks the message found by a search. */
    public void markMessage(MsgMarkInfo markInfo) {
        this.markInfo = markInfo;
        notifyDataSetChanged();
    }

    /** A person's name or picture changed: the rows show it again. */
    public void updateContact(ContactPersonInfo contact) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        EMMessage message = getItem(position).getMessage();
        String text = textOf(message);
        if (markInfo != null && TextUtils.equals(markInfo.getMsgId(), message.getMsgId())) {
            text = "> " + text;
        }
        view.setText(message.getFrom() + ": " + text);
        view.setOnLongClickListener(v -> {
            String attachment = message.getStringAttribute("attachment", null);
            activity.showMessageMenu(v, message, TextUtils.isEmpty(attachment) ? null
                    : JsonParser.getInstance().fromJson(attachment, Attachment.class));
            return true;
        });
        return view;
    }

    private static String textOf(EMMessage message) {
        String attachment = message.getStringAttribute("attachment", null);
        if (message.getBody() instanceof EMTextMessageBody && TextUtils.isEmpty(attachment)) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        if (message.getBody() instanceof EMFileMessageBody) {
            return "[" + message.getType().name().toLowerCase() + "] "
                    + ((EMFileMessageBody) message.getBody()).getLocalUrl();
        }
        return "[" + message.getType().name().toLowerCase() + "]";
    }
}
