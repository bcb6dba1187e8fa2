/*
 * Carries a PPT's titles, type and folder data between Android components by writing them to a
 * Parcel and reading them back through CREATOR. The class has no setters, so values arrive only
 * through the Parcel constructor; a no-arg instance holds null titles and zeros.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PPT shown to a class: its title, type and type title.
 */
public class ClassPPT implements Parcelable {
    private String title;
    private String typeTitle;
    private String tjTitle;
    private int type;
    /** The folder of the course it lies in: its id, its parent's id and how it is shared. */
    private long aid;
    private long paid;
    private int shareType;

    public ClassPPT() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other makes every later read come from the wrong
     * place.
     */
    protected ClassPPT(Parcel in) {
        title = in.readString();
        typeTitle = in.readString();
        tjTitle = in.readString();
        type = in.readInt();
        aid = in.readLong();
        paid = in.readLong();
        shareType = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public long getAid() {
        return aid;
    }

    public long getPaid() {
        return paid;
    }

    public int getShareType() {
        return shareType;
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(typeTitle);
        dest.writeString(tjTitle);
        dest.writeInt(type);
        dest.writeLong(aid);
        dest.writeLong(paid);
        dest.writeInt(shareType);
    }

    /**
     * Returning 0 declares that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassPPT> CREATOR = new Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel in) {
            return new ClassPPT(in);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };
}
