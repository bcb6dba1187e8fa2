/*
 * Parcels two int permission flags field by field. writeToParcel writes delete then update, and
 * the Parcel constructor reads them in the same order, so the two methods must change together.
 * delete can also be set; update has only a getter.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user may do with a note or topic: 1 where allowed.
 */
public class OperationAuth implements Parcelable {

    private int delete;
    private int update;

    public OperationAuth() {
    }

    protected OperationAuth(Parcel in) {
        // Swapping these two reads would silently exchange the delete and update permissions.
        delete = in.readInt();
        update = in.readInt();
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getUpdate() {
        return update;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(delete);
        dest.writeInt(update);
    }

    public static final Creator<OperationAuth> CREATOR = new Creator<OperationAuth>() {
        @Override
        public OperationAuth createFromParcel(Parcel in) {
            return new OperationAuth(in);
        }

        @Override
        public OperationAuth[] newArray(int size) {
            return new OperationAuth[size];
        }
    };
}
