package app.core.mobile.chat.helper;

import android.content.Context;
import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.note.bean.AttVoice;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.main.chat.ChatCallback;

/**
 * Sends what is not a plain message: a picked file, a voice message forwarded as an attachment, a
 * chat's record exported as an attachment.
 */
public class AttachmentSender {
    private static final AttachmentSender INSTANCE = new AttachmentSender();

    public static AttachmentSender getInstance() {
        return INSTANCE;
    }

    public static AttachmentSender getInstance(Context context) {
        return INSTANCE;
    }

    /** Sends the file of the address as a file message through the chat screen. */
    public void send(ChatCallback chat, Uri uri, String name) {
        if (uri == null || uri.getPath() == null) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.addBody(new EMNormalFileMessageBody(new File(uri.getPath())));
        chat.sendMessage3(message, false);
    }

    /** A voice file as a voice attachment titled by its sender. */
    public Attachment sendVoice(File voiceFile, int length, String title) {
        if (voiceFile == null || !voiceFile.isFile()) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(voiceFile.getAbsolutePath());
        voice.setFileTitle(title);
        voice.setVoiceLength(length);
        attachment.setAtt_voice(voice);
        return attachment;
    }

    /**
     * The conversation's text messages as one attachment titled title, handed to the callback.
     */
    public void exportChat(Context context, boolean isFlash, EMConversation conversation, String title, int type,
                           int requestCode, SendCallback callback) {
        StringBuilder content = new StringBuilder();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getBody() instanceof com.hyphenate.chat.EMTextMessageBody) {
                content.append(message.getFrom()).append(": ")
                        .append(((com.hyphenate.chat.EMTextMessageBody) message.getBody()).getMessage()).append('\n');
            }
        }
        AttChatMessage record = new AttChatMessage();
        record.setConversationId(conversation.conversationId());
        record.setConversationName(title);
        record.setMessageContent(content.toString());
        record.setMessageTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setAtt_chat_message(record);
        List<Attachment> list = new ArrayList<>();
        list.add(attachment);
        callback.onSendComplete(list);
    }

    public interface SendCallback {
        void onSendComplete(List<Attachment> list);

        void onSendError(String error);
    }
}
