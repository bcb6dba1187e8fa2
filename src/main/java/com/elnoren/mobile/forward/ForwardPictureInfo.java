/*
 * Carries one picture's local path and server URL between screens as a Parcelable; the Parcel
 * constructor reads the two strings back in the order writeToParcel writes them. ForwardActivity
 * uses only the local path, building an image message from that file.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture to forward: its local file and its address on the server.
 */
public class ForwardPictureInfo implements Parcelable {
    private String localPath;
    private String imgUrl;

    public ForwardPictureInfo() {
    }

    /**
     * Reads localPath and then imgUrl. Either may be null, since Parcel string writes and reads
     * keep nulls.
     */
    protected ForwardPictureInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel in) {
            return new ForwardPictureInfo(in);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
        }
    };
}
