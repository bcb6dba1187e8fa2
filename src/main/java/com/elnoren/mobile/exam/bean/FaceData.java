/*
 * A parcelable pair holding a face picture's object id and its http address, which
 * ExamFaceCollector downloads to a local file.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceData implements Parcelable {
    
    /**
     * The field name is objectid, but the accessors are getObjectId and setObjectId.
     */
    public String objectid;
    public String http;

    public String getObjectId() {
        return objectid;
    }

    public void setObjectId(String objectId) {
        this.objectid = objectId;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public FaceData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.http);
        dest.writeString(this.objectid);
    }

    public FaceData(Parcel in) {
        this.http = in.readString();
        this.objectid = in.readString();
    }

    public static final Parcelable.Creator<FaceData> CREATOR = new Parcelable.Creator<FaceData>() {
        @Override
        public FaceData createFromParcel(Parcel source) {
            return new FaceData(source);
        }

        @Override
        public FaceData[] newArray(int size) {
            return new FaceData[size];
        }
    };
}
