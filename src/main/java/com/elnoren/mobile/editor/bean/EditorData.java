/*
 * A parcelable holder for editor content: id, title, content, description, image list, note
 * content, text and attachments. The attachment list is kept in two forms, a typed list and its
 * JSON string. Each setter clears the other form, and each getter rebuilds the missing form on
 * demand through JsonParser, so the two stay consistent only through the accessors. writeToParcel
 * and the Parcel constructor must read and write fields in the same order.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import java.util.ArrayList;

public class EditorData implements Parcelable {
    public EditorData() {
    }

    public String id;
    public String title;
    public String content;
    public String describe;
    public ArrayList<String> imgList;
    public String noteContent;
    //文本
    public String text;
    public ArrayList<Attachment> attachmentList;
    public String attachmentListStr;

    /**
     * Parses attachmentListStr only when no list is held yet, then caches the result in
     * attachmentList. If parsing throws, the list stays null, so a later call tries again.
     */
    public ArrayList<Attachment> getAttachmentList() {
        if (attachmentList == null && !StringUtils2.isEmpty(attachmentListStr)) {
            try {
                attachmentList = JsonParser.getInstance().fromJson(attachmentListStr, new TypeToken<ArrayList<Attachment>>() {
                }.getType());
            } catch (Exception e) {
                attachmentList = null;
            }
        }
        return attachmentList;
    }

    /**
     * Drops the cached JSON so that getAttachmentListStr serializes the new list instead of
     * returning the old string.
     */
    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentListStr = null;
        this.attachmentList = attachmentList;
    }

    /**
     * Serializes only when the string is empty and a list exists. After that the cached string is
     * returned as is until one of the setters clears it.
     */
    public String getAttachmentListStr() {
        if (StringUtils2.isEmpty(attachmentListStr) && attachmentList != null) {
            attachmentListStr = JsonParser.getInstance().toJson(attachmentList);
        }
        return attachmentListStr;
    }

    /**
     * Drops the parsed list so that getAttachmentList parses this new string on its next call.
     */
    public void setAttachmentListStr(String attachmentListStr) {
        this.attachmentList = null;
        this.attachmentListStr = attachmentListStr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Title and content fall back to "" for null or empty values. The other getters return the raw
     * field, which may be null.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return TextUtils.isEmpty(content) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.describe);
        dest.writeStringList(this.imgList);
        dest.writeTypedList(this.attachmentList);
        dest.writeString(this.attachmentListStr);
        dest.writeString(this.noteContent);
        dest.writeString(this.text);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The typed list is rebuilt
     * through Attachment.CREATOR.
     */
    public EditorData(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.describe = in.readString();
        this.imgList = in.createStringArrayList();
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        this.attachmentListStr = in.readString();
        this.noteContent = in.readString();
        this.text = in.readString();
    }

    /**
     * Android uses this creator to rebuild EditorData objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<EditorData> CREATOR = new Parcelable.Creator<EditorData>() {
        @Override
        public EditorData createFromParcel(Parcel source) {
            return new EditorData(source);
        }

        @Override
        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };
}
