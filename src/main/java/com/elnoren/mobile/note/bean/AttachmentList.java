/*
 * Wraps an ArrayList of Attachment so the whole list can be passed as one Parcelable.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * The attachments of a note, shown as one row of its detail list.
 */
public class AttachmentList implements Parcelable {

    private ArrayList<Attachment> attachmentList;

    public AttachmentList() {
    }

    /**
     * Reads the list with Attachment.CREATOR, matching writeTypedList below. A null list written
     * there comes back null, not empty, so readers must check for null.
     */
    protected AttachmentList(Parcel in) {
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element goes through its own writeToParcel, so the reader gets rebuilt Attachment
        // objects, not the same instances.
        dest.writeTypedList(attachmentList);
    }

    public static final Creator<AttachmentList> CREATOR = new Creator<AttachmentList>() {
        @Override
        public AttachmentList createFromParcel(Parcel in) {
            return new AttachmentList(in);
        }

        @Override
        public AttachmentList[] newArray(int size) {
            return new AttachmentList[size];
        }
    };
}
