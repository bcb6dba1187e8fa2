/*
 * Gathers everything to forward from the launching intent in onCreate and turns the source data
 * into one list of attachments, plus optional text and pictures. It then lists every conversation
 * the chat client holds, showing each by its id. Tapping a row runs forwardTo, which builds and
 * sends messages in a fixed order: the text first, then one text message per attachment carrying
 * that attachment as JSON, then one image message per picture. The text, attachments and pictures
 * fields are filled once in onCreate and only read afterwards. The conversations list and the row
 * names share positions, so a row's index picks its conversation.
 */
package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.study.account.AccountManager;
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
 * The forward screen: lists the user's conversations; choosing one sends there from the signed-in
 * user as chat messages the forwarded attachments, the content of the source data (a text, an
 * attachment, a cloud disk file, a topic, a resource as its JSON, a web page or public course as a
 * page card, pictures) and returns RESULT_OK, or RESULT_CANCELED when there was nothing to send.
 */
public class ForwardActivity extends BaseActivity {
    /**
     * Holds the same order as the names handed to the adapter, so a clicked position indexes
     * straight into it.
     */
    private final List<EMConversation> conversations = new ArrayList<>();
    private ArrayList<Attachment> attachments;
    private final List<ForwardPictureInfo> pictures = new ArrayList<>();
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list, so the adds below and the send loop need no null
        // checks.
        attachments = getIntent().getParcelableArrayListExtra("attachments");
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        SourceData sourceData = getIntent().getParcelableExtra("sourceData");
        if (sourceData != null) {
            // May stay null, and forwardTo then sends no text message.
            text = sourceData.getTextContent();
            if (sourceData.getTopic() != null) {
                attachments.add(ForwardHelper.toAttachment(sourceData.getTopic()));
            }
            if (sourceData.getChatAttachment() != null) {
                attachments.add(sourceData.getChatAttachment());
            }
            if (sourceData.getCloudDiskFile() != null) {
                attachments.add(ForwardHelper.toAttachment(sourceData.getCloudDiskFile()));
            }
            // When both subject JSON and resource web JSON are set, the subject JSON wins and the
            // other is ignored.
            String resourceJson = sourceData.getSubjectJson() != null ? sourceData.getSubjectJson()
                    : sourceData.getResWebJson();
            // The source type goes with the JSON so parseAttachment knows how to read it. With
            // neither JSON there is no resource yet, but a page below can still create one.
            Attachment resource = resourceJson == null ? null
                    : ForwardHelper.parseAttachment(resourceJson, sourceData.getSourceType());
            AttWebPage page = sourceData.getAttWebPage();
            CourseInfoBean course = sourceData.getCourseInfoBean();
            // A course stands in only when no web page was given; its title, url and image become
            // the page.
            if (page == null && course != null) {
                page = new AttWebPage();
                page.setTitle(course.title);
                page.setUrl(course.url);
                page.setLogo(course.imageUrl);
            }
            // A page reuses the parsed resource when there is one, so the JSON resource and the
            // page become a single attachment rather than two. With no resource, a blank
            // Attachment is created. Either way it is set to type 25 and carries the page.
            if (page != null) {
                resource = resource != null ? resource : new Attachment();
                resource.setAttachmentType(25);
                resource.setAtt_web(page);
            }
            if (resource != null) {
                attachments.add(resource);
            }
            if (sourceData.getPictureInfoList() != null) {
                pictures.addAll(sourceData.getPictureInfoList());
            }
        }
        // Read once, so conversations created while the screen is open are not listed.
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        List<String> names = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            names.add(conversation.conversationId());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // conversations.get(position) works only because names was built from the same list in the
        // same order.
        listView.setOnItemClickListener((parent, view, position, id) -> forwardTo(conversations.get(position)));
        setContentView(listView);
    }

    /**
     * Builds every message for the chosen conversation before sending any, then stamps sender and
     * chat type on each and sends it. The screen finishes in every case. Example: text "hi", two
     * attachments and one picture give four messages: the text, two labelled text messages and one
     * image.
     */
    private void forwardTo(EMConversation conversation) {
        List<EMMessage> messages = new ArrayList<>();
        if (text != null) {
            messages.add(EMMessage.createTxtSendMessage(text, conversation.conversationId()));
        }
        for (Attachment attachment : attachments) {
            // The visible body is only the attachment's type label; the full attachment travels as
            // JSON in the "attachment" attribute.
            EMMessage message = EMMessage.createTxtSendMessage(attachment.getTypeLabel(), conversation.conversationId());
            message.setAttribute("attachment", JsonParser.get().toJson(attachment));
            messages.add(message);
        }
        for (ForwardPictureInfo picture : pictures) {
            // Image messages start without a receiver, so it is set here separately; the text
            // messages get it from createTxtSendMessage.
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            message.setTo(conversation.conversationId());
            // The local path must name a readable file; the picture's imgUrl plays no part in
            // sending.
            message.addBody(new EMImageMessageBody(new File(picture.getLocalPath())));
            messages.add(message);
        }
        for (EMMessage message : messages) {
            // The sender is the signed-in account's uid, so an account must be present when a row
            // is tapped.
            message.setFrom(AccountManager.getInstance().getAccount().getUid());
            // Only group conversations change the chat type; every other conversation keeps the
            // message's default.
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        // With no text, attachments or pictures, nothing was sent and the caller gets
        // RESULT_CANCELED.
        setResult(messages.isEmpty() ? RESULT_CANCELED : RESULT_OK);
        finish();
    }
}
