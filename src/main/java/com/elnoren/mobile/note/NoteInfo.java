/*
 * Extends the local Note with the server's view of it: creator, notebook name, counts, praise and
 * reply data, and the reader's permissions. convertFromNote lifts a plain Note into this type, and
 * the server fields stay empty until their setters fill them. getNoteTitle and getUpdateTimeStr
 * build display text from the inherited title, content and update time. CREATOR rebuilds the whole
 * object from one string read from the parcel with JsonParser, not field by field.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import app.common.json.JsonParser;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A note as the server shows it: the note with its creator, its notebook, praises and replies.
 */
public class NoteInfo extends Note {
    private String createrId;
    private String createrName;
    private String createrPic;
    private String createrPuid;
    private String notebookName;
    private String schoolname;
    private String url;
    private String shareUrl;
    private String draftCid;
    private int isPraise;
    private int openedState;
    private int praise_count;
    private int readPersonCount;
    private int reply_count;
    private int readCount;
    private int imgs_size;
    private UserFlower flowerData;
    private LastReply lastReply;

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    /**
     * url, shareUrl, draftCid, readCount, imgs_size, flowerData and lastReply have no setter, so
     * nothing in this class assigns them; they stay null or 0 unless filled from outside the
     * setters.
     */
    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getDraftCid() {
        return draftCid;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getImgs_size() {
        return imgs_size;
    }

    public UserFlower getFlowerData() {
        return flowerData;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    /** The title, or the first line of the text where the note has no title. */
    public String getNoteTitle(Context context) {
        // TextUtils.isEmpty treats both null and "" as missing, so an empty title falls through to
        // the content.
        if (!TextUtils.isEmpty(getTitle())) {
            return getTitle();
        }
        // Null content becomes "", so the method never returns null past this point. trim runs
        // before the search, which drops leading blank lines. Example: content "  Shopping\nmilk "
        // trims to "Shopping\nmilk", indexOf gives 8 and the result is "Shopping"; content with no
        // line break is returned whole.
        String text = getContent() == null ? "" : getContent().trim();
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }

    public String getUpdateTimeStr() {
        // A new SimpleDateFormat on each call means that non-thread-safe class is never shared.
        // Date(long) reads the value as milliseconds since the epoch, and the pattern uses the
        // device's default time zone, so 0 shows as 1970-01-01 00:00 only where that zone is UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(getUpdateTime()));
    }

    /** The server form of a local note. */
    public static NoteInfo convertFromNote(Note note) {
        // Copies only the fields shared with Note; NoteInfo's own fields (creator, counts, praise
        // users, userAuth) stay null or 0. A null note throws NullPointerException at the first
        // getter.
        NoteInfo info = new NoteInfo();
        info.setCid(note.getCid());
        info.setTitle(note.getTitle());
        info.setContent(note.getContent());
        info.setUserId(note.getUserId());
        info.setNotebookCid(note.getNotebookCid());
        info.setCreateTime(note.getCreateTime());
        info.setUpdateTime(note.getUpdateTime());
        info.setIsRtf(note.getIsRtf());
        info.setCategory(note.getCategory());
        info.setAttachment(note.getAttachment());
        info.setEditorData(note.getEditorData());
        info.setImgs(note.getImgs());
        return info;
    }

    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            // Only the string at the parcel's current position is read, so the writer must have
            // put the whole note there as that one string.
            return JsonParser.get().fromJson(source.readString(), NoteInfo.class);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    /** What the reader may do with the note and its replies. */
    private UserAuth userAuth;

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /** The users who praised the note, the latest first. */
    private List<PraiseUser> praise_users;

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }
}
