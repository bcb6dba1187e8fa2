/*
 * Read-only bean: every field has a getter and none a setter, so its values come only from
 * whatever fills the private fields, such as a JSON parser. Unlike NoticeInfo, attachments stay
 * one string, with no parsed list form.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;

/**
 * A notice draft as the server keeps it.
 */
public class NoticeDraft {

    private String uuid;
    /**
     * An int, not a boolean, read through getDeleted.
     */
    private int deleted;
    private int noticeId;
    private String noticeIdCode;
    private String logo;
    private String title;
    private String content;
    private String puid;
    private long insertTime;
    private String attachment;
    private int sourceType;
    private String tag;
    /**
     * Replies reuse NoticeInfo, so each can carry its own attachment JSON and nested replies.
     */
    private ArrayList<NoticeInfo> reply;
    /**
     * Receivers and tocc are raw strings; this class does not parse them.
     */
    private String toreceiver;
    private String tocc;
    private String content_imgs;
    /**
     * An int, not a boolean, held apart from rtf_content.
     */
    private int isRtf;
    private String rtf_content;
    /**
     * Kept as a string rather than an object; any parsing of it happens outside this class.
     */
    private String noticeDraftParamVo;

    public String getUuid() {
        return uuid;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getNoticeIdCode() {
        return noticeIdCode;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPuid() {
        return puid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getAttachment() {
        return attachment;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTag() {
        return tag;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public String getToreceiver() {
        return toreceiver;
    }

    public String getTocc() {
        return tocc;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public String getNoticeDraftParamVo() {
        return noticeDraftParamVo;
    }
}
