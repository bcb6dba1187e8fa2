/*
 * Holds one home-page ad: the kind of resource it leads to, its title and its link, carried
 * through a Parcel as three strings.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad of the home page: the kind of resource it leads to (cataid), its title and link.
 */
public class RecommendAds implements Parcelable {
    public String cataid;
    public String title;
    public String url;

    public RecommendAds() {
    }

    /**
     * Reads cataid, title and url in the same order writeToParcel writes them. Reordering either
     * side swaps fields without any error.
     */
    public RecommendAds(Parcel in) {
        cataid = in.readString();
        title = in.readString();
        url = in.readString();
    }

    public String getCataid() {
        return cataid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Creator<RecommendAds> CREATOR = new Creator<RecommendAds>() {
        @Override
        public RecommendAds createFromParcel(Parcel source) {
            return new RecommendAds(source);
        }

        @Override
        public RecommendAds[] newArray(int size) {
            return new RecommendAds[size];
        }
    };
}
