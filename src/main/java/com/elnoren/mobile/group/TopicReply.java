/*
 * Models a reply as a Parcelable bean that nests other replies in two ways: second_data lists the
 * replies under it, and replyTo points at the reply it answers. The whole object, both nestings
 * included, is parceled as one JSON string made by JsonParser and parsed back by CREATOR. A
 * recursive serializer follows every link, so these links must form a tree, not a loop.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;
import com.elnoren.mobile.attachment.Attachment;
import java.util.List;

/**
 * A reply to a topic or note; second_data holds the replies to it.
 */
public class TopicReply implements Parcelable {
    /**
     * An int, while creater_id and the replyTo ids are longs, so the two kinds of id cannot simply
     * be compared.
     */
    private int id;
    private int parent_id;
    private long creater_id;
    /**
     * Kept next to creater_id as a second, separate id for the creator.
     */
    private long createrPuid;
    private String creater_name;
    private String uuid;
    private String content;
    private String updateText;
    private long create_time;
    private int top;
    private int isPraise;
    private int praiseCount;
    private List<AtToInfo> atTo;
    private List<Attachment> attachment;
    private List<TopicImage> img_data;
    private List<TopicReply> second_data;
    /**
     * Holds a whole TopicReply. replyToName, replyToUid and replyToPuid keep the answered person's
     * name and ids as plain fields next to it, and setting either side leaves the other unchanged.
     */
    private TopicReply replyTo;
    private String replyToName;
    private long replyToUid;
    private long replyToPuid;

    public int getId() {
        return id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public long getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(long creater_id) {
        this.creater_id = creater_id;
    }

    public long getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getTop() {
        return top;
    }

    public int getIsPraise() {
        return isPraise;
    }

    /**
     * isPraise and praiseCount are set independently, so changing one never adjusts the other.
     */
    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    /**
     * Can be null when the reply has no nested replies, since nothing here sets a default list.
     */
    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public void setSecond_data(List<TopicReply> second_data) {
        this.second_data = second_data;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public long getReplyToUid() {
        return replyToUid;
    }

    public void setReplyToUid(long replyToUid) {
        this.replyToUid = replyToUid;
    }

    public long getReplyToPuid() {
        return replyToPuid;
    }

    public void setReplyToPuid(long replyToPuid) {
        this.replyToPuid = replyToPuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the nested second_data and replyTo as well, so deep threads make a long
        // parcel string.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<TopicReply> CREATOR = new Parcelable.Creator<TopicReply>() {
        @Override
        public TopicReply createFromParcel(Parcel source) {
            // Reads back the single string written above and rebuilds the nested replies from it.
            return JsonParser.get().fromJson(source.readString(), TopicReply.class);
        }

        @Override
        public TopicReply[] newArray(int size) {
            return new TopicReply[size];
        }
    };
}
