/*
 * Carries a list of feed entries as one Parcelable. writeToParcel writes the whole list as a
 * single JSON string, so each DynamicDataInfo goes through JSON inside that string rather than
 * through its own writeToParcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.common.json.JsonParser;

/**
 * A row of the dynamic feed that recommends several entries at once.
 */
public class DynamicRecommendList implements Parcelable {
    /**
     * Null when the JSON has no list, so it must be checked before iterating.
     */
    private List<DynamicDataInfo> list;

    public List<DynamicDataInfo> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel source) {
            // Rebuilds the list and all its entries in one parse from the string writeToParcel
            // wrote.
            return JsonParser.get().fromJson(source.readString(), DynamicRecommendList.class);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };
}
