/*
 * A plain bean with getters and setters, filled by JSON parsing and by code that builds or edits
 * notices. The only link between fields is the attachment list. attachment holds it as JSON text
 * and list_attachment as parsed objects. getList_attachment parses on first read and caches the
 * result, and setList_attachment writes both forms at once. Several fields have only a getter or
 * only a setter, so this class offers one-way access to them.
 */
package com.elnoren.mobile.notify;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;

/**
 * A notice: its sender, recipients, title and content, read and pinned state and folder, as the
 * server sends it and the local store keeps it; a draft also carries its receivers and reminders.
 */
public class NoticeInfo {

    /**
     * A numeric id. idCode and uu_id are separate string identifiers, and nothing here keeps the
     * three in step.
     */
    private int id;
    private String logo;
    private String title;
    private String content;
    private int createrPuid;
    private long insertTime;
    private String createrName;
    /**
     * A single-string form of the recipients, kept apart from toNames; neither is derived from the
     * other.
     */
    private String toNameStr;
    private int sourceType;
    private int praise_count;
    private String tag;
    private String idCode;
    private int send_sign;
    /**
     * top and topTime are set independently; changing one leaves the other as it was.
     */
    private int top;
    /**
     * count_all and count_read are independent counters. Nothing here keeps count_read at or below
     * count_all.
     */
    private int count_all;
    private int count_read;
    /**
     * isread and readStatus are two separate fields, each with its own setter.
     */
    private int isread;
    private int readStatus;
    private int folderId;
    private String letterMode;
    private int allowComments;
    private String receiverArrayStr;
    private String toccStr;
    private String editorId;
    /**
     * isRtf is an int, not a boolean, and is set apart from rtf_content.
     */
    private int isRtf;
    private String rtf_content;
    private String extendParamStr;
    /**
     * imgStr and imgs are both held, with no conversion between them. imgs has a getter only.
     */
    private String imgStr;
    /**
     * JSON text of the attachments. getList_attachment parses it only while list_attachment is
     * null. After a first read, setAttachment alone no longer changes what getList_attachment
     * returns; setList_attachment updates both.
     */
    private String attachment;
    /**
     * replyStr and reply are held separately. reply nests further NoticeInfo objects, and each can
     * carry its own replies.
     */
    private String replyStr;
    private String issuingDeptId;
    private String sourceUrl;
    private int isProcess;
    private int status;
    private String issuingArrayStr;
    private int sendTag;
    private long topTime;
    /**
     * Getter only; nothing in this class assigns personStatus.
     */
    private int personStatus;
    private List<String> imgs;
    private List<String> toNames;
    private ArrayList<NoticeInfo> reply;
    private String uu_id;
    private String type_notice;
    /**
     * Null until setList_attachment or a first getList_attachment call with attachment present.
     */
    private ArrayList<Attachment> list_attachment;
    /**
     * delete has only a getter and isSync only a setter, so neither round-trips through this
     * class.
     */
    private int delete;
    private int isSync;
    private String issuingId;
    private String course_name;
    /**
     * selPersonInfo, selPersonInfoCs and remindInfo are free strings; this class neither parses
     * nor checks them.
     */
    private String selPersonInfo;
    private String selPersonInfoCs;
    private String remindInfo;
    /**
     * Setter only; nothing in this class reads draft_type.
     */
    private int draft_type;
    private int isNormalSave;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getToNameStr() {
        return toNameStr;
    }

    public void setToNameStr(String toNameStr) {
        this.toNameStr = toNameStr;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public int getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public String getReceiverArrayStr() {
        return receiverArrayStr;
    }

    public void setReceiverArrayStr(String receiverArrayStr) {
        this.receiverArrayStr = receiverArrayStr;
    }

    public String getToccStr() {
        return toccStr;
    }

    public void setToccStr(String toccStr) {
        this.toccStr = toccStr;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public String getExtendParamStr() {
        return extendParamStr;
    }

    public void setExtendParamStr(String extendParamStr) {
        this.extendParamStr = extendParamStr;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    public String getIssuingDeptId() {
        return issuingDeptId;
    }

    public void setIssuingDeptId(String issuingDeptId) {
        this.issuingDeptId = issuingDeptId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIssuingArrayStr() {
        return issuingArrayStr;
    }

    public void setIssuingArrayStr(String issuingArrayStr) {
        this.issuingArrayStr = issuingArrayStr;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getPersonStatus() {
        return personStatus;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<String> getToNames() {
        return toNames;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public String getUu_id() {
        return uu_id;
    }

    public void setUu_id(String uu_id) {
        this.uu_id = uu_id;
    }

    public String getType_notice() {
        return type_notice;
    }

    public void setType_notice(String type_notice) {
        this.type_notice = type_notice;
    }

    /** The attachments, read from the attachment JSON when they were given that way. */
    public ArrayList<Attachment> getList_attachment() {
        // Parses only when nothing is cached and attachment is non-null. Once a list is cached it
        // is returned as is: a caller adding a third item to a two-item list changes the list, but
        // the attachment text still holds two.
        if (list_attachment == null && attachment != null) {
            // The anonymous TypeToken subclass keeps the element type ArrayList<Attachment>, which
            // a plain class literal would lose to erasure.
            list_attachment = JsonParser.getInstance().fromJson(attachment, new TypeToken<ArrayList<Attachment>>() {
            }.getType());
        }
        return list_attachment;
    }

    /** Sets the attachments, and the attachment JSON that is sent, to the list. */
    public void setList_attachment(ArrayList<Attachment> list_attachment) {
        // The list is stored by reference, so a later getList_attachment returns this same object
        // rather than reparsing it.
        this.list_attachment = list_attachment;
        // Null clears the JSON too. Otherwise a list of two attachments becomes the JSON text of a
        // two-element array.
        this.attachment = list_attachment == null ? null : JsonParser.getInstance().toJson(list_attachment);
    }

    public int getDelete() {
        return delete;
    }

    /**
     * Nothing in this class reads isSync back.
     */
    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getIssuingId() {
        return issuingId;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getSelPersonInfo() {
        return selPersonInfo;
    }

    public void setSelPersonInfo(String selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public String getSelPersonInfoCs() {
        return selPersonInfoCs;
    }

    public void setSelPersonInfoCs(String selPersonInfoCs) {
        this.selPersonInfoCs = selPersonInfoCs;
    }

    public String getRemindInfo() {
        return remindInfo;
    }

    public void setRemindInfo(String remindInfo) {
        this.remindInfo = remindInfo;
    }

    public void setDraft_type(int draft_type) {
        this.draft_type = draft_type;
    }

    /**
     * isNormalSave is a plain int stored and returned as given.
     */
    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }
}
