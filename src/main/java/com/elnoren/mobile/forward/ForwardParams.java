/*
 * Packs the attachments to forward, two int settings and a SourceData into one Parcelable so they
 * can travel in an intent. writeToParcel and the Parcel constructor must handle the fields in the
 * same order: attachment list, forwardMode, sourceType, sourceData.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * What is forwarded: the attachments, how (forwardMode), the kind of source and the source itself.
 */
public class ForwardParams implements Parcelable {
    /**
     * Starts empty rather than null because the Parcel constructor reads into this list in place.
     * setAttachmentList replaces it, and writeToParcel writes whichever list is set at that time.
     */
    private List<Attachment> attachmentList = new ArrayList<>();
    private int forwardMode;
    private int sourceType;
    private SourceData sourceData;

    public ForwardParams() {
    }

    /**
     * The field order here has to match writeToParcel exactly; swapping the two ints would
     * silently exchange forward mode and source type.
     */
    protected ForwardParams(Parcel in) {
        in.readTypedList(attachmentList, Attachment.CREATOR);
        forwardMode = in.readInt();
        sourceType = in.readInt();
        // SourceData's own class loader is passed so the nested parcelable can be rebuilt.
        // SourceData itself travels as a JSON string.
        sourceData = in.readParcelable(SourceData.class.getClassLoader());
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(attachmentList);
        dest.writeInt(forwardMode);
        dest.writeInt(sourceType);
        dest.writeParcelable(sourceData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            return new ForwardParams(in);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
