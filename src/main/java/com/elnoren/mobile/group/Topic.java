/*
 * Models a group topic as a mutable bean that is handed between Android components. The flat
 * fields hold the list-level view: title, content, images, attachments, creator and counts.
 * topicBody holds the body that is loaded separately. Parceling does not write field by field:
 * writeToParcel turns the whole object, including group, lastReply and topicBody, into one JSON
 * string with JsonParser, and CREATOR parses that string back into a Topic.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.PrefixItem;

import java.util.List;

import app.common.json.JsonParser;

/**
 * A topic of a group: its title, text, images and attachments, its creator and counts, and its
 * body once loaded.
 */
public class Topic implements Parcelable {
    private long id;
    private String uuid;
    private String title;
    private String content;
    /**
     * Kept next to the flat fields rather than replacing them. TopicBody has its own title, text,
     * images and counts, so setting one copy never changes the other.
     */
    private TopicBody topicBody;
    /**
     * Listed under a different name from TopicBody's img_data, but holds the same element type.
     */
    private List<TopicImage> content_imgs;
    private List<Attachment> attachment;
    private int choice;
    private int createrId;
    private String createrName;
    private String createrFacility;
    private long create_time;
    private int isPraise;
    private int isRepost;
    private String photo;
    private int praise_count;
    private int reply_count;
    private int readPersonCount;
    private int top;
    private int type;
    private String shareUrl;
    /**
     * Has only a setter, yet it still travels in the parcel, because writeToParcel serializes the
     * whole object, nested group included.
     */
    private Group group;
    /** The id of the topic's record in the recycle bin. */
    private long dId;
    private List<PrefixItem> prefix;
    private String create_puid;
    private LastReply lastReply;
    private int alreadlyRead;
    /** 1 for a topic made by an activity (a live, a vote ...), whose title and text are not shown. */
    private int isActive;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    /**
     * True only for the exact value 1; 0, or any other value such as 2, gives false.
     */
    public boolean isActiveTopic() {
        return isActive == 1;
    }

    public long getdId() {
        return dId;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only a string, with no file descriptors.
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every nested type (TopicBody, Group, LastReply, images, attachments and prefixes) must
        // be serializable by JsonParser, because they all go into this one string.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            // Reads exactly one string, matching the single writeString call, and parses it as a
            // Topic.
            return JsonParser.get().fromJson(source.readString(), Topic.class);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
