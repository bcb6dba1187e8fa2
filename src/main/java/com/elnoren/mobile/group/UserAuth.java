/*
 * Groups two permission beans for a note or topic, OperationAuth and ReplyAuth, and parcels them
 * by nesting each one's own parcel form. Either one can be null, which Parcel writes and reads
 * back as null. The Parcel constructor must read operationAuth before replyAuth, matching
 * writeToParcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's permissions on a note or topic and on its replies.
 */
public class UserAuth implements Parcelable {

    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public UserAuth() {
    }

    protected UserAuth(Parcel in) {
        // Each nested object is read with its own class's loader so that Parcel can find its
        // CREATOR.
        operationAuth = in.readParcelable(OperationAuth.class.getClassLoader());
        replyAuth = in.readParcelable(ReplyAuth.class.getClassLoader());
    }

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor above, or each parcel would be read by the other
        // class's CREATOR.
        dest.writeParcelable(operationAuth, flags);
        dest.writeParcelable(replyAuth, flags);
    }

    public static final Creator<UserAuth> CREATOR = new Creator<UserAuth>() {
        @Override
        public UserAuth createFromParcel(Parcel in) {
            return new UserAuth(in);
        }

        @Override
        public UserAuth[] newArray(int size) {
            return new UserAuth[size];
        }
    };
}
