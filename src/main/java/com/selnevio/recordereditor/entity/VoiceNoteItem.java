/*
 * A note item that can cross process boundaries either as a Serializable or as a Parcelable. Its
 * Type enum names the kind of item and, through getValue, gives the view type a list uses for it.
 * The Parcelable form writes every field in a fixed order, and the CREATOR reads them back in that
 * same order, so both sides must change together.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One item of a voice or drawing note (text, image, video, document, folder ...); fileType says
 * which, statu its upload state (0 waiting, 1 uploading, 2 failed).
 */
public class VoiceNoteItem implements Serializable, Parcelable {

    /** The kinds of note item; the value is the item's view type in a list. */
    public enum Type {
        /**
         * The values are fixed numbers, not ordinals, and they differ from the page numbers in
         * PreviewItem, where for example IMAGE is 1, not 2.
         */
        DEFAULT(0), TEXT(1), IMAGE(2), VOICE(3), VIDEO(4), DOCUMENT(5), FOLDER(6), DIVIDER(7), USER(8),
        TITLE(9), FAVOUR(10), PHRASE(11), CANVAS(12), OTHER(13);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * It has no setter, so in the code here it is only filled when read from a parcel; a fresh
     * item has null.
     */
    private String id;
    private String resId;
    private String fileName;
    private String fileUrl;
    private String fileContent;
    private String localThumbFileUrl;
    private String suffix;
    private long fileSize;
    /**
     * Starts as DEFAULT, so a fresh item has a type; writeToParcel calls name() on it, so it must
     * not be null when parcelled.
     */
    private Type fileType = Type.DEFAULT;
    private int statu;
    private int uploadPercent;
    private boolean playing;
    private boolean tasking;
    private int taskIndex;
    private String taskTime;

    public String getId() {
        return id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getLocalThumbFileUrl() {
        return localThumbFileUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Type getFileType() {
        return fileType;
    }

    public void setFileType(Type fileType) {
        this.fileType = fileType;
    }

    public int getStatu() {
        return statu;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setTasking(boolean tasking) {
        this.tasking = tasking;
    }

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public String getTaskTime() {
        return taskTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(resId);
        dest.writeString(fileName);
        dest.writeString(fileUrl);
        dest.writeString(fileContent);
        dest.writeString(localThumbFileUrl);
        dest.writeString(suffix);
        dest.writeLong(fileSize);
        // The type is written by name and restored with valueOf, so the parcel does not depend on
        // the order of the constants; a name with no matching constant makes valueOf throw.
        dest.writeString(fileType.name());
        dest.writeInt(statu);
        dest.writeInt(uploadPercent);
        // Booleans travel as 1 or 0 ints and are read back by comparing with 1.
        dest.writeInt(playing ? 1 : 0);
        dest.writeInt(tasking ? 1 : 0);
        dest.writeInt(taskIndex);
        dest.writeString(taskTime);
    }

    public static final Creator<VoiceNoteItem> CREATOR = new Creator<VoiceNoteItem>() {
        @Override
        public VoiceNoteItem createFromParcel(Parcel source) {
            VoiceNoteItem item = new VoiceNoteItem();
            // The read order must match the write order exactly: id, resId, fileName, fileUrl,
            // fileContent, localThumbFileUrl, suffix, fileSize, type, statu, uploadPercent,
            // playing, tasking, taskIndex, taskTime.
            item.id = source.readString();
            item.resId = source.readString();
            item.fileName = source.readString();
            item.fileUrl = source.readString();
            item.fileContent = source.readString();
            item.localThumbFileUrl = source.readString();
            item.suffix = source.readString();
            item.fileSize = source.readLong();
            item.fileType = Type.valueOf(source.readString());
            item.statu = source.readInt();
            item.uploadPercent = source.readInt();
            item.playing = source.readInt() == 1;
            item.tasking = source.readInt() == 1;
            item.taskIndex = source.readInt();
            item.taskTime = source.readString();
            return item;
        }

        @Override
        public VoiceNoteItem[] newArray(int size) {
            return new VoiceNoteItem[size];
        }
    };
}
