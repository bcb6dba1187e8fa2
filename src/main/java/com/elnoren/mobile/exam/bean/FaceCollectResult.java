/*
 * A parcelable record of one face collection: when the picture was taken and when it finished, the
 * recognition status, the object ids of the front and back pictures, the similarity score and a
 * function-config string. Fields are public and also reachable through getters and setters. The
 * parcel methods copy them in declaration order.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceCollectResult implements Parcelable {

    /**
     * 图片采撷时间
     */
    public long picCollectTime;
    /**
     * 完成时间
     */
    public long completeTime;
    /**
     * 识别状态
     */
    public int recognizeStatus;
    /**
     * 图片objectId
     */
    public String objectId;
    /**
     * 图片objectId背面
     */
    public String backObjectId;
    /**
     * 比对结果相似度
     */
    public int similarity = -1;
    /**
     * Stored as an unparsed string and exposed through getFunConfig and setFunConfig.
     */
    public String funconfig;

    public long getPicCollectTime() {
        return picCollectTime;
    }

    public void setPicCollectTime(long picCollectTime) {
        this.picCollectTime = picCollectTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public int getRecognizeStatus() {
        return recognizeStatus;
    }

    /**
     * The parameter is named state, but it is stored as recognizeStatus.
     */
    public void setRecognizeStatus(int state) {
        this.recognizeStatus = state;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getBackObjectId() {
        return backObjectId;
    }

    public void setBackObjectId(String backObjectId) {
        this.backObjectId = backObjectId;
    }

    public int getSimilarity() {
        return similarity;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    public String getFunConfig() {
        return funconfig;
    }

    public void setFunConfig(String funconfig) {
        this.funconfig = funconfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.picCollectTime);
        dest.writeLong(this.completeTime);
        dest.writeInt(this.recognizeStatus);
        dest.writeString(this.objectId);
        dest.writeString(this.backObjectId);
        dest.writeInt(this.similarity);
        dest.writeString(this.funconfig);
    }

    public FaceCollectResult() {
    }

    /**
     * Replaces the -1 similarity default with whatever value was parceled, reading in the order
     * writeToParcel wrote.
     */
    public FaceCollectResult(Parcel in) {
        this.picCollectTime = in.readLong();
        this.completeTime = in.readLong();
        this.recognizeStatus = in.readInt();
        this.objectId = in.readString();
        this.backObjectId = in.readString();
        this.similarity = in.readInt();
        this.funconfig = in.readString();
    }

    public static final Parcelable.Creator<FaceCollectResult> CREATOR = new Parcelable.Creator<FaceCollectResult>() {
        @Override
        public FaceCollectResult createFromParcel(Parcel source) {
            return new FaceCollectResult(source);
        }

        @Override
        public FaceCollectResult[] newArray(int size) {
            return new FaceCollectResult[size];
        }
    };
}
