/*
 * An image URL and duration pair that can be built empty and filled with setters, or restored from
 * a Parcel; writeToParcel writes imageUrl then duration and the Parcel constructor reads them back
 * in that same order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendVideo implements Parcelable{
    public String imageUrl;
    public String duration;

    /**
     * Leaves both fields null until the setters are called.
     */
    public RecommendVideo() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(duration);
    }

    public RecommendVideo(Parcel in) {
        imageUrl = in.readString();
        duration = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendVideo> CREATOR = new Creator<RecommendVideo>() {
        @Override
        public RecommendVideo createFromParcel(Parcel in) {
            return new RecommendVideo(in);
        }

        @Override
        public RecommendVideo[] newArray(int size) {
            return new RecommendVideo[size];
        }
    };

    public String getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


}
