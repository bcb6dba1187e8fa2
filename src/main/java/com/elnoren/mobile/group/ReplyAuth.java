/*
 * Holds four int permission flags for replies (add, delete, topSet and update) and carries them
 * across Android Parcels as four ints in a fixed order. The Parcel constructor and writeToParcel
 * must keep that same order, and CREATOR passes the Parcel to that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user may do with replies: 1 where allowed.
 */
public class ReplyAuth implements Parcelable {

    private int add;
    private int delete;
    private int topSet;
    private int update;

    public ReplyAuth() {
    }

    /**
     * Reads in the order writeToParcel wrote: add, delete, topSet, update. All four are plain
     * ints, so reordering either side swaps flags without any error.
     */
    protected ReplyAuth(Parcel in) {
        add = in.readInt();
        delete = in.readInt();
        topSet = in.readInt();
        update = in.readInt();
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(add);
        dest.writeInt(delete);
        dest.writeInt(topSet);
        dest.writeInt(update);
    }

    public static final Creator<ReplyAuth> CREATOR = new Creator<ReplyAuth>() {
        @Override
        public ReplyAuth createFromParcel(Parcel in) {
            return new ReplyAuth(in);
        }

        @Override
        public ReplyAuth[] newArray(int size) {
            return new ReplyAuth[size];
        }
    };
}
