/*
 * Builds intents for the forward screen and the attachments it sends. Every forward call goes
 * through forwardIntent, which puts the SourceData under "sourceData". The full overload adds the
 * mode and an attachment list, and the fragment overload routes the result back to the fragment.
 * The toAttachment overloads each wrap one object in a new Attachment with the matching type
 * number; parseAttachment builds one from a page's JSON.
 */
package app.core.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.json.JsonParser;
import app.net.resource.ResourceParser;

/**
 * Hands content to the forward screen, which lets the user pick where it goes, and turns the
 * app's things into the attachments that are forwarded.
 */
public class ForwardHelper {
    /** Attachment types of the kinds that no other part of the app gives a number. */
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_GROUP = 7;
    public static final int TYPE_NOTEBOOK = 10;
    public static final int TYPE_TOPIC_FOLDER = 11;
    public static final int TYPE_CHAT_GROUP = 12;
    /** Course and live cards. */
    public static final int TYPE_COURSE = 15;
    /**
     * Resources of category 100000019 get this type too, in toAttachment(Resource, Account).
     */
    public static final int TYPE_CLOUD_FILE = 18;

    /**
     * The resource that a page sent (its JSON) as an attachment of the type given; the parts of an
     * attachment that the JSON holds too (such as "att_subject") are kept. Null for JSON that can't
     * be read.
     */
    public static Attachment parseAttachment(String json, int sourceType) {
        try {
            // The JSON is read twice: once into a Resource by ResourceParser, and once by the JSON
            // parser straight into an Attachment, which picks up any attachment fields the JSON
            // names.
            Resource resource = ResourceParser.parse(new JSONObject(json));
            Attachment attachment = JsonParser.get().fromJson(json, Attachment.class);
            // The type given and the parsed resource then replace whatever the JSON put in those
            // two fields.
            attachment.setAttachmentType(sourceType);
            attachment.setAtt_resource(resource);
            return attachment;
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the forward screen with the content.
     */
    public static void forward(Context context, SourceData sourceData) {
        Intent intent = forwardIntent(context, sourceData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the forward screen in the given mode with the content and the attachments, for a
     * result when the context is an activity.
     */
    public static void forward(Context context, int forwardMode, SourceData sourceData,
                               ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = forwardIntent(context, sourceData);
        intent.putExtra("forwardMode", forwardMode);
        intent.putParcelableArrayListExtra("attachments", attachments);
        // Only an activity can start a screen for a result. From any other context the screen
        // opens in a new task, requestCode goes unused and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the forward screen from the fragment, which gets the result.
     */
    public static void forwardForResult(Fragment fragment, SourceData sourceData, int requestCode) {
        // Starting through the fragment sends the result to the fragment's own onActivityResult
        // rather than only to its activity.
        fragment.startActivityForResult(forwardIntent(fragment.getContext(), sourceData), requestCode);
    }

    /**
     * One builder keeps the content under the same extra key for every forward call.
     */
    private static Intent forwardIntent(Context context, SourceData sourceData) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra("sourceData", sourceData);
        return intent;
    }

    /** A local note, sent as the account's note. */
    public static Attachment toAttachment(Context context, Note note, Account account) {
        // The local note is converted and then stamped with the account's id, name and picture as
        // its creator.
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setCreaterId(account.getUid());
        noteInfo.setCreaterName(account.getName());
        noteInfo.setCreaterPic(account.getPic());
        return toAttachment(context, noteInfo);
    }

    public static Attachment toAttachment(Context context, NoteInfo noteInfo) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_NOTE);
        attachment.setAtt_note(noteInfo);
        return attachment;
    }

    public static Attachment toAttachment(NoteBook noteBook) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_NOTEBOOK);
        attachment.setAtt_notebook(noteBook);
        return attachment;
    }

    public static Attachment toAttachment(Group group) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_GROUP);
        attachment.setAtt_group(group);
        return attachment;
    }

    public static Attachment toAttachment(Topic topic) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_TOPIC);
        attachment.setAtt_topic(topic);
        return attachment;
    }

    /** A group chat or discussion group. */
    public static Attachment toAttachment(ConversationInfo conversation) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CHAT_GROUP);
        attachment.setAtt_chat_group(conversation);
        return attachment;
    }

    /** A topic folder of the group; the folder goes without its parent and sub-folders. */
    public static Attachment toAttachment(TopicFolder folder, Group group) {
        // Only these five fields are copied into a new folder. The original is left untouched, and
        // every other field of the copy stays at its default.
        TopicFolder sent = new TopicFolder();
        sent.id = folder.id;
        sent.name = folder.name;
        sent.circleId = folder.circleId;
        sent.count = folder.count;
        sent.folder_uuid = folder.folder_uuid;
        // Starting from the group attachment sends the group along. The type then changes from
        // TYPE_GROUP (7) to TYPE_TOPIC_FOLDER (11).
        Attachment attachment = toAttachment(group);
        attachment.setAttachmentType(TYPE_TOPIC_FOLDER);
        attachment.setAtt_topic_folder(sent);
        return attachment;
    }

    public static Attachment toAttachment(CloudDiskFile1 file) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_CLOUD_FILE);
        attachment.setAtt_clouddisk(file);
        return attachment;
    }

    /**
     * A resource, typed by its category as the web pages type them; null for a category that is
     * not forwarded.
     */
    public static Attachment toAttachment(Resource resource, Account account) {
        int type;
        // The switch matches the string form of the category against the listed values. For
        // example, category 100000005 gives type 4 and 100000019 gives TYPE_CLOUD_FILE (18). Any
        // other value returns null before an attachment is made.
        switch (String.valueOf(resource.getCataid())) {
            case "100000001":
                type = 3;
                break;
            case "100000005":
                type = 4;
                break;
            case "100000008":
                type = 5;
                break;
            case "100000006":
                type = 6;
                break;
            case "100000018":
                type = 16;
                break;
            case "100000015":
                type = 25;
                break;
            case "100000019":
                type = TYPE_CLOUD_FILE;
                break;
            case "100000026":
                type = 41;
                break;
            default:
                return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(type);
        attachment.setAtt_resource(resource);
        return attachment;
    }

    /** A live broadcast, as the live card (course type 4) with the title. */
    public static Attachment toAttachment(LiveParams liveParams, String title) {
        AttChatCourse course = new AttChatCourse();
        // The live parameters go to JSON and back into a map of names to values, so the card's
        // description holds the same fields as the JSON of the LiveParams.
        HashMap<String, Object> description = JsonParser.get().fromJson(JsonParser.get().toJson(liveParams),
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        course.setDescription(description);
        course.setTitle(title);
        // Type 4 is the live card the method comment names.
        course.setType(4);
        course.setToolbarType(2);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_COURSE);
        attachment.setAtt_chat_course(course);
        return attachment;
    }

    /** Forwards a class of the course, as the course name and the address of the class's QR code. */
    public static void forward(Context context, Course course, CourseQrCode qrCode) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(TYPE_COURSE);
        // Without a QR code only the course name is sent. With one, a course named "Math" whose
        // code address is "u" sends "Math u".
        sourceData.setTextContent(qrCode == null ? course.name : course.name + " " + qrCode.getCls2dbcurl());
        forward(context, sourceData);
    }
}
