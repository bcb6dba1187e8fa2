/*
 * Stateless singleton with three routes. send turns a video Uri into an album item and passes it
 * to the group video sender. sendVoice builds a voice attachment from a recorded file, and
 * exportChat collects a conversation's text into a chat-record attachment. The attachments are not
 * sent from here; they go back as a return value or through SendCallback.
 */
package app.core.mobile.chat.helper;

import android.content.Context;
import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.note.bean.AttVoice;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.main.chat.ChatCallback;
import app.core.main.chat.group.VideoMessageSender;

/**
 * Sends what is not a plain message: a picked video, a voice message forwarded as an attachment, a
 * chat's record exported as an attachment.
 */
public class AttachmentSender {
    private static final AttachmentSender INSTANCE = new AttachmentSender();

    public static AttachmentSender getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same singleton as the no-argument form; the context is not used.
     */
    public static AttachmentSender getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Sends the video of the address (the camera's, the video chooser's) through the chat screen, as a
     * video from the album goes.
     */
    public void send(ChatCallback chat, Uri uri, String name) {
        // A null Uri, or one without a path, is dropped with no callback and nothing sent.
        if (uri == null || uri.getPath() == null) {
            return;
        }
        AlbumItem video = new AlbumItem();
        video.setMediaPath(uri.getPath());
        // Wrapped as a one-item list, so the video takes the same path as one picked from the
        // album.
        VideoMessageSender.getInstance((Context) null).sendVideos(chat, Collections.singletonList(video));
    }

    /** A voice file as a voice attachment titled by its sender. */
    public Attachment sendVoice(File voiceFile, int length, String title) {
        // Returns null for a missing path or a directory, so callers must check before attaching.
        if (voiceFile == null || !voiceFile.isFile()) {
            return null;
        }
        Attachment attachment = new Attachment();
        // 26 marks a voice attachment, the kind VoicePlayer plays from its AttVoice.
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
        // Only text bodies are exported; images, voice and other bodies are skipped. A
        // conversation with only voice messages therefore yields empty content.
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getBody() instanceof com.hyphenate.chat.EMTextMessageBody) {
                // Each line is the sender id, a colon and space, the text, and a newline, for
                // example "u1: hello\n".
                content.append(message.getFrom()).append(": ")
                        .append(((com.hyphenate.chat.EMTextMessageBody) message.getBody()).getMessage()).append('\n');
            }
        }
        AttChatMessage record = new AttChatMessage();
        record.setConversationId(conversation.conversationId());
        record.setConversationName(title);
        record.setMessageContent(content.toString());
        // The time of the export, not of any message.
        record.setMessageTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setAtt_chat_message(record);
        List<Attachment> list = new ArrayList<>();
        list.add(attachment);
        // Completion is reported synchronously on the caller's thread, with a list of exactly one
        // attachment.
        callback.onSendComplete(list);
    }

    /**
     * Receives the built attachments, or an error text.
     */
    public interface SendCallback {
        void onSendComplete(List<Attachment> list);

        void onSendError(String error);
    }
}
