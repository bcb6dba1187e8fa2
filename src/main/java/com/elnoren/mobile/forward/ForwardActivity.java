package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.core.ui.base.BaseActivity;

/**
 * The forward screen: lists the user's conversations; choosing one sends the forwarded
 * attachments there as chat messages and returns RESULT_OK.
 */
public class ForwardActivity extends BaseActivity {
    private final List<EMConversation> conversations = new ArrayList<>();
    private ArrayList<Attachment> attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachments = getIntent().getParcelableArrayListExtra("attachments");
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        SourceData sourceData = getIntent().getParcelableExtra("sourceData");
        if (sourceData != null && sourceData.getChatAttachment() != null) {
            attachments.add(sourceData.getChatAttachment());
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
        for (Attachment attachment : attachments) {
            EMMessage message = EMMessage.createTxtSendMessage(attachment.getTypeLabel(), conversation.conversationId());
            message.setAttribute("attachment", JsonParser.get().toJson(attachment));
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        setResult(RESULT_OK);
        finish();
    }
}
