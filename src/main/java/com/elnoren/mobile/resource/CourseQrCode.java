/*
 * Carries a class's QR data between screens as a Parcelable. writeToParcel writes the three
 * strings, and CREATOR rebuilds the object through the Parcel constructor, which reads them back
 * in the same order: id, invite code, address. CourseQrCodeActivity reads it from the
 * "ClassQRCode" extra.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The QR code of a class: the class id, its invite code and the address the code points at.
 */
public class CourseQrCode implements Parcelable {
    private String id;
    private String invitecode;
    private String cls2dbcurl;

    /**
     * Leaves all fields null until the setters fill them.
     */
    public CourseQrCode() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would swap values
     * between fields.
     */
    protected CourseQrCode(Parcel in) {
        id = in.readString();
        invitecode = in.readString();
        cls2dbcurl = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }

    public void setCls2dbcurl(String cls2dbcurl) {
        this.cls2dbcurl = cls2dbcurl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(invitecode);
        dest.writeString(cls2dbcurl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseQrCode> CREATOR = new Creator<CourseQrCode>() {
        @Override
        public CourseQrCode createFromParcel(Parcel in) {
            return new CourseQrCode(in);
        }

        @Override
        public CourseQrCode[] newArray(int size) {
            return new CourseQrCode[size];
        }
    };
}
