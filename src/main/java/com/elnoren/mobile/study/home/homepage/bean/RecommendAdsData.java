/*
 * Parcelable container for one response: a search flag and two URLs, plus lists of recommendation
 * ads and carousel banners. Fields are written and read in one fixed positional order, and both
 * lists are rebuilt through their element types' CREATORs.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendAdsData implements Parcelable {
    public int isSearch;
    public String searchUrl;
    public String sourceUrl;
    public List<RecommendAds> adsList;
    /** 首页轮播图 */
    public List<BannerBean> bannerListV2;

    public RecommendAdsData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isSearch);
        dest.writeString(this.searchUrl);
        dest.writeString(this.sourceUrl);
        // writeTypedList records a negative length for a null list, and createTypedArrayList then
        // returns null, so a missing list stays null after the round trip instead of becoming
        // empty.
        dest.writeTypedList(this.adsList);
        dest.writeTypedList(this.bannerListV2);
    }

    /**
     * The reads mirror writeToParcel exactly. A field added to one method must be added at the
     * same position in the other, or every later field is misread.
     */
    public RecommendAdsData(Parcel in) {
        this.isSearch = in.readInt();
        this.searchUrl = in.readString();
        this.sourceUrl = in.readString();
        this.adsList = in.createTypedArrayList(RecommendAds.CREATOR);
        this.bannerListV2 = in.createTypedArrayList(BannerBean.CREATOR);
    }

    public static final Creator<RecommendAdsData> CREATOR = new Creator<RecommendAdsData>() {
        @Override
        public RecommendAdsData createFromParcel(Parcel source) {
            return new RecommendAdsData(source);
        }

        @Override
        public RecommendAdsData[] newArray(int size) {
            return new RecommendAdsData[size];
        }
    };
}
