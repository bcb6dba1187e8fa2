/*
 * Holds one home-page banner's image link, target link and the Resource a tap opens, and moves
 * them through a Parcel. The Parcel constructor reads the fields in the order writeToParcel writes
 * them, so the two must change together.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

/**
 * One banner of the home page: its picture and where a tap leads.
 */
public class BannerBean implements Parcelable {
    public String imgUrl;
    public String url;
    /** The resource a tap on the banner opens. */
    public Resource channel;

    public BannerBean() {
    }

    public BannerBean(Parcel in) {
        imgUrl = in.readString();
        url = in.readString();
        // Passing Resource's class loader lets the nested Parcelable be rebuilt. A null channel
        // written by writeParcelable comes back as null here.
        channel = in.readParcelable(Resource.class.getClassLoader());
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Resource getChannel() {
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(url);
        // The flags are handed on so the nested Resource is written under the same conditions as
        // this banner.
        dest.writeParcelable(channel, flags);
    }

    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
