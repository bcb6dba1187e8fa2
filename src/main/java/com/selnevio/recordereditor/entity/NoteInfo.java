/*
 * A bean for one note, holding its title, text, owner, type, class, location and upload state,
 * read and written through getters and setters. It is parcelled as a single JSON string built by
 * the shared JsonParser. What crosses a Parcel is therefore whatever that parser writes and reads
 * for this type, not a field-by-field layout.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;

/**
 * A voice or drawing note of the recorder, saved locally under noteId and then uploaded; statu is its upload state.
 */
public class NoteInfo implements Parcelable {
    /**
     * The id that other code passes around for the note, for example to the recorder screen from a
     * notification and to the upload service after combining audio.
     */
    private String noteId;
    private String title;
    private String abstractText;
    private String objectvalue;
    private String content;
    private String createTime;
    private String userId;
    private String username;
    private String noteType;
    private String classid;
    private String gps;
    private String geographyid;
    private int statu;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstractText() {
        return abstractText;
    }

    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    public void setObjectvalue(String objectvalue) {
        this.objectvalue = objectvalue;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public String getClassid() {
        return classid;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setGeographyid(String geographyid) {
        this.geographyid = geographyid;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only one string is written, so createFromParcel must read exactly one string, and
        // nothing may be written after it without changing both sides.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            // The note comes back from the parser and not from a constructor, so its fields are
            // exactly those the JSON form carried.
            return JsonParser.get().fromJson(source.readString(), NoteInfo.class);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
