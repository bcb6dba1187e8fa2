/*
 * Models one attachment as a type code plus many att_ fields, with attachmentType telling which
 * att_ field carries the content. Every conversion runs through JSON, using the Gson from
 * JsonParser.get(). The static parsers build one attachment or a list, compareTo compares
 * serialized forms, and the Parcelable form writes the whole object as one JSON string and parses
 * it back. getTypeLabel turns the type code into a short text for places that show no attachment
 * view.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreen;

/**
 * An attachment of a chat message, note, topic or notice; attachmentType says which att_ part holds it
 * (15 course, 18 cloud disk file, 19 red packet, 20 person, 25 web page, 26 voice, 29 video, 31 link,
 * 33 map location; a wifi clock-in card in att_ClockIn).
 */
public class Attachment implements Parcelable {
    /**
     * Selects which att_ field carries the content; 0 until set.
     */
    private int attachmentType;
    private String cid;
    private String id;
    private AttChatCourse att_chat_course;
    private AttVoice att_voice;
    private AttVideo att_video;
    private NoteInfo att_note;
    private NoteBook att_notebook;
    private Group att_group;
    private TopicFolder att_topic_folder;
    private CloudDiskFile1 att_clouddisk;
    private Resource att_resource;
    private AttWebPage att_web;
    private AttWifiCard att_ClockIn;
    private UserForwordInfo att_user;
    private AttMapLocation att_map_location;
    private AttSubject att_subject;
    private AttLinker att_linker;
    private Topic att_topic;
    private ConversationInfo att_chat_group;
    private AttRemind att_remind;
    private AttRedPacket att_red_packet;
    private AttNoteVideo att_noteVideo;
    private AttBook att_book;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getId() {
        return id;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_note(NoteInfo att_note) {
        this.att_note = att_note;
    }

    public void setAtt_notebook(NoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public void setAtt_group(Group att_group) {
        this.att_group = att_group;
    }

    public void setAtt_topic_folder(TopicFolder att_topic_folder) {
        this.att_topic_folder = att_topic_folder;
    }

    public CloudDiskFile1 getAtt_clouddisk() {
        return att_clouddisk;
    }

    public void setAtt_topic(Topic att_topic) {
        this.att_topic = att_topic;
    }

    public void setAtt_chat_group(ConversationInfo att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public void setAtt_clouddisk(CloudDiskFile1 att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public void setAtt_resource(Resource att_resource) {
        this.att_resource = att_resource;
    }

    /** Two attachments are the same when their JSON forms are. */
    public boolean compareTo(Attachment other) {
        // Serializing both sides makes equality depend on every field Gson writes, nested beans
        // included, rather than on object identity; a null other gives false.
        Gson gson = JsonParser.get();
        // Both objects have the same class, so both strings list fields in the same order, and
        // equal field values give equal text.
        return other != null && gson.toJson(this).equals(gson.toJson(other));
    }

    /** The text that stands for the attachment where only text is shown. */
    public String getTypeLabel() {
        // Only types 15, 19, 26 and 29 get their own label; every other type, such as 18 or 33,
        // shares the default one.
        switch (attachmentType) {
            case 15:
                return "[课程]";
            case 19:
                return "[红包]";
            case 26:
                return "[语音]";
            case 29:
                return "[视频]";
            default:
                return "[附件]";
        }
    }

    public static Attachment getAttachmentFromJson(String json) {
        // Gson throws its parse exception on malformed JSON and returns null for null JSON.
        return JsonParser.get().fromJson(json, Attachment.class);
    }

    public static ArrayList<Attachment> getAttachmentsFromJson(String json) {
        // The TypeToken keeps the element type, which erasure would lose, so Gson builds
        // Attachment objects instead of maps.
        return JsonParser.get().fromJson(json, new TypeToken<ArrayList<Attachment>>() {
        }.getType());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string holds everything, so any field Gson serializes travels without extra parcel
        // code; createFromParcel must read exactly this string back.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            // Mirrors writeToParcel by parsing the single string back into a new Attachment.
            return JsonParser.get().fromJson(source.readString(), Attachment.class);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    /**
     * These fields are declared after the Parcelable code, yet they go into JSON and parcels like
     * every other field, because both paths go through Gson.
     */
    private AttChatMessage att_chat_message;
    private AttMeeting att_meeting;
    private AttShareTeacherScreen att_shareTeacherScreen;
    /**
     * A folder uses the same CloudDiskFile1 type as att_clouddisk but is kept in its own field.
     */
    private CloudDiskFile1 att_cloudFolder;

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public AttShareTeacherScreen getAtt_shareTeacherScreen() {
        return att_shareTeacherScreen;
    }

    public CloudDiskFile1 getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    /** A meeting sent to a chat. */
    public static class AttMeeting {
        private String meetingID;

        public String getMeetingID() {
            return meetingID;
        }
    }

    private AttNotice att_notice;

    public AttNotice getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(AttNotice att_notice) {
        this.att_notice = att_notice;
    }

    /** A notice sent to a chat: its id, title, and a tag that tells a homework notice or a topic. */
    public static class AttNotice {
        private int id;
        private String title;
        private String tag;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }

    public AttBook getAtt_book() {
        return att_book;
    }
}
