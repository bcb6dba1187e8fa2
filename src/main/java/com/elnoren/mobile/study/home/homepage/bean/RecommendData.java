/*
 * Parcelable page of recommendation results: four int paging values followed by three typed lists
 * of recommendations, groups and subjects. writeToParcel and the Parcel constructor follow the
 * same positional order, and each list is rebuilt with its own element type's CREATOR; a null list
 * is read back as null.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendData implements Parcelable {

    public int page;
    public int pageSize;
    public int pageCount;
    public int allCount;
    public List<HomeRecommend> recommendList;
    public List<RecommendGroup> recommendGroupList;
    public List<RecommendSubject> recommendSubjectList;

    public RecommendData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.page);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.allCount);
        // The three lists are written in this order, and the constructor reads them with
        // HomeRecommend, RecommendGroup and RecommendSubject CREATORs in the same order.
        // Reordering either side makes a list decode with the wrong element type.
        dest.writeTypedList(this.recommendList);
        dest.writeTypedList(this.recommendGroupList);
        dest.writeTypedList(this.recommendSubjectList);
    }

    public RecommendData(Parcel in) {
        this.page = in.readInt();
        this.pageSize = in.readInt();
        this.pageCount = in.readInt();
        this.allCount = in.readInt();
        this.recommendList = in.createTypedArrayList(HomeRecommend.CREATOR);
        this.recommendGroupList = in.createTypedArrayList(RecommendGroup.CREATOR);
        this.recommendSubjectList = in.createTypedArrayList(RecommendSubject.CREATOR);
    }

    public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
        @Override
        public RecommendData createFromParcel(Parcel source) {
            return new RecommendData(source);
        }

        @Override
        public RecommendData[] newArray(int size) {
            return new RecommendData[size];
        }
    };
}
