/*
 * Models a topic's body as a Parcelable bean. Only title, updateText, text_content, img_data and
 * attachment have setters; the ids, creator fields, counts and flags can only be read through this
 * class. Like Topic, it parcels itself as one JSON string made by JsonParser, and CREATOR parses
 * that string back, so any field added here travels without changes to the parcel code.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

import app.common.json.JsonParser;

/**
 * The body of a topic as the server sends it: title, text, images, attachments, its creator and
 * counts, and the text of its latest update.
 */
public class TopicBody implements Parcelable {

    private long id;
    private String uuid;
    private String title;
    /**
     * Held apart from text_content, so updating one leaves the other as it was.
     */
    private String updateText;
    private String text_content;
    private List<TopicImage> img_data;
    private List<Attachment> attachment;
    private int choice;
    private long create_time;
    private String createrFacility;
    private int createrId;
    private String createrName;
    private int isPraise;
    private int isRepost;
    private String photo;
    private int praise_count;
    private int readPersonCount;
    private int reply_count;
    private String shareUrl;
    private int top;
    private int type;
    /** 1 when the text is rich text (HTML). */
    private int isRtf;

    /**
     * Public no-argument constructor, so an empty body can be built and then filled through the
     * setters.
     */
    public TopicBody() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getChoice() {
        return choice;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the raw int, unlike Topic.isActiveTopic, so callers must compare it with 1
     * themselves.
     */
    public int getIsRtf() {
        return isRtf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries one string, so nested images and attachments must also be
        // serializable by JsonParser.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<TopicBody> CREATOR = new Creator<TopicBody>() {
        @Override
        public TopicBody createFromParcel(Parcel source) {
            // Reads the single string written above and parses it as a TopicBody.
            return JsonParser.get().fromJson(source.readString(), TopicBody.class);
        }

        @Override
        public TopicBody[] newArray(int size) {
            return new TopicBody[size];
        }
    };
}
