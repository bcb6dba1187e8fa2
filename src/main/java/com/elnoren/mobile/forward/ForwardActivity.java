package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.core.mobile.forward.ForwardHelper;
import app.core.ui.base.BaseActivity;

/**
 * The forward screen: lists the user's conversations; choosing one sends there as chat messages
 * the forwarded attachments, the content of the source data (an attachment, a cloud disk file, a
 * resource or web page as its JSON, pictures) and returns RESULT_OK, or RESULT_CANCELED when there
 * was nothing to send.
 */
public class ForwardActivity extends BaseActivity {
    private final List<EMConversation> conversations = new ArrayList<>();
    private ArrayList<Attachment> attachments;
    private final List<ForwardPictureInfo> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachments = getIntent().getParcelableArrayListExtra("attachments");
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        SourceData sourceData = getIntent().getParcelableExtra("sourceData");
        if (sourceData != null) {
            if (sourceData.getChatAttachment() != null) {
                attachments.add(sourceData.getChatAttachment());
            }
            if (sourceData.getCloudDiskFile() != null) {
                attachments.add(ForwardHelper.toAttachment(sourceData.getCloudDiskFile()));
            }
            String resourceJson = sourceData.getSubjectJson() != null ? sourceData.getSubjectJson()
                    : sourceData.getResWebJson();
            Attachment resource = resourceJson == null ? null
                    : ForwardHelper.parseAttachment(resourceJson, sourceData.getSourceType());
            if (resource != null) {
                attachments.add(resource);
            }
            if (sourceData.getPictureInfoList() != null) {
                pictures.addAll(sourceData.getPictureInfoList());
            }
        }
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        List<String> names = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            names.add(conversation.conversationId());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> forwardTo(conversations.get(position)));
        setContentView(listView);
    }

    private void forwardTo(EMConversation conversation) {
        List<EMMessage> messages = new ArrayList<>();
        for (Attachment attachment : attachments) {
            EMMessage message = EMMessage.createTxtSendMessage(attachment.getTypeLabel(), conversation.conversationId());
            message.setAttribute("attachment", JsonParser.get().toJson(attachment));
            messages.add(message);
        }
        for (ForwardPictureInfo picture : pictures) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            message.setTo(conversation.conversationId());
            message.addBody(new EMImageMessageBody(new File(picture.getLocalPath())));
            messages.add(message);
        }
        for (EMMessage message : messages) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        setResult(messages.isEmpty() ? RESULT_CANCELED : RESULT_OK);
        finish();
    }
}
