/*
 * A mutable bean that gathers what publishing a notice needs; nothing here checks or combines
 * fields. Recipients are held as one string per target kind, plus toccList as ContactPersonInfo
 * objects. Images arrive as AlbumItem objects and attachments as one string. Many fields,
 * including every send_* field and several to* strings, have only getters. Nothing here sets them,
 * so they keep Java defaults of 0 or null unless their private fields are filled directly.
 */
package com.elnoren.mobile.notify;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.common.AlbumItem;

import java.util.List;

/**
 * What a notice is published with: its recipients, title, content, images and send options.
 */
public class NoticeUploadParam {

    /**
     * Each to* recipient field is one string, not a list; its separator format is not set here.
     */
    private String tocircles;
    private String uid;
    private String puid;
    private String touids;
    private String topuids;
    private String title;
    private String content;
    /**
     * setImageItems stores the caller's list by reference, so later edits to that list show
     * through getImageItems.
     */
    private List<AlbumItem> imageItems;
    private String uuid;
    /**
     * todeptids, tozhuantiids, tobbsids and toclazzids have getters only and stay null unless
     * filled directly.
     */
    private String todeptids;
    private String tozhuantiids;
    private String tobbsids;
    private String toclazzids;
    private String tag;
    private String msg_show;
    private String push;
    private String pcode;
    private String source_type;
    /**
     * One string, unlike NoticeInfo, which also keeps the parsed attachment list.
     */
    private String attachments;
    private String moocUrl;
    private String circleId;
    private String transfer;
    /**
     * Each channel pairs an int send_msg_* with a long send_*_time: email, sms, voice, app and wx.
     * All have getters only, so both default to 0.
     */
    private int send_msg_email;
    private int send_msg_sms;
    private long send_msg_time;
    private long send_email_time;
    private int send_msg_voice;
    private long send_voice_time;
    private long send_app_time;
    private int send_msg_app;
    private long send_wx_time;
    private int send_msg_wx;
    /**
     * The only recipient field held as objects rather than a string, again stored by reference.
     */
    private List<ContactPersonInfo> toccList;
    /**
     * Getter only, so it reads 0 unless set directly. NoticeInfo's allowComments, by contrast, has
     * a setter.
     */
    private int allowComments;

    public String getTocircles() {
        return tocircles;
    }

    public void setTocircles(String tocircles) {
        this.tocircles = tocircles;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTouids() {
        return touids;
    }

    public void setTouids(String touids) {
        this.touids = touids;
    }

    public String getTopuids() {
        return topuids;
    }

    public void setTopuids(String topuids) {
        this.topuids = topuids;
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

    public List<AlbumItem> getImageItems() {
        return imageItems;
    }

    public void setImageItems(List<AlbumItem> imageItems) {
        this.imageItems = imageItems;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTodeptids() {
        return todeptids;
    }

    public String getTozhuantiids() {
        return tozhuantiids;
    }

    public String getTobbsids() {
        return tobbsids;
    }

    public String getToclazzids() {
        return toclazzids;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getPcode() {
        return pcode;
    }

    public String getSource_type() {
        return source_type;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getMoocUrl() {
        return moocUrl;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getTransfer() {
        return transfer;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public long getSend_wx_time() {
        return send_wx_time;
    }

    public int getSend_msg_wx() {
        return send_msg_wx;
    }

    public List<ContactPersonInfo> getToccList() {
        return toccList;
    }

    public void setToccList(List<ContactPersonInfo> toccList) {
        this.toccList = toccList;
    }

    public int getAllowComments() {
        return allowComments;
    }
}
