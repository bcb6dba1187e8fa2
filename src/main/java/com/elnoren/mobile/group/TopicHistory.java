/*
 * Holds a topic draft as a plain mutable bean. Every field is a string except the two int flags,
 * so the ids are kept as text rather than numbers. uid, groupId and uuid together identify a
 * draft. Images and attachments are flattened into single strings, so whoever restores a draft
 * must split selectImg and parse attachments back into their own forms.
 */
package com.elnoren.mobile.group;

/**
 * A draft of a new topic, kept per user, group and topic uuid: title, content, the chosen image
 * paths joined by ';' and the attachments as JSON.
 */
public class TopicHistory {
    private String uid;
    private String groupId;
    /**
     * Stored next to groupId as a separate id; neither is derived from the other.
     */
    private String groupBBSId;
    private String uuid;
    private String title;
    private String content;
    /**
     * For example, two images are kept as "a.jpg;b.jpg", and splitting on ';' gives back the two
     * paths. This only works if no path itself contains ';'.
     */
    private String selectImg;
    /**
     * JSON text rather than a list, so the draft stays a flat set of strings.
     */
    private String attachments;
    /** 1 when the content is rich text. */
    private int isRtf;
    /** 1 when the user saved the draft on purpose rather than it being kept as typed. */
    private int isNormalSave;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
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

    public String getSelectImg() {
        return selectImg;
    }

    public void setSelectImg(String selectImg) {
        this.selectImg = selectImg;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }
}
