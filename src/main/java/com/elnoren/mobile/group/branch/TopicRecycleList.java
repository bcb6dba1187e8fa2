/*
 * A Parcelable holder for one page of topic-recycle entries and its paging data (total count, page
 * count, current page, page size, last page, last value and update time). It can pass between
 * Android components through a Parcel.
 */
package com.elnoren.mobile.group.branch;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicRecycleInfo;

import java.util.List;

public class TopicRecycleList implements Parcelable {
    public List<TopicRecycleInfo> list;
    public long update_time;
    public int allCount;
    public int pageCount;
    public int page;
    public int pageSize;
    public int lastPage;
    public String lastValue;


    /**
     * An empty constructor leaves list and lastValue null and the numeric fields at zero until the
     * setters fill them.
     */
    public TopicRecycleList() {
    }

    public int getAllCount() {
        return allCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<TopicRecycleInfo> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<TopicRecycleInfo> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the parcelled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.list);
        dest.writeLong(this.update_time);
        dest.writeInt(this.allCount);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.page);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeString(this.lastValue);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; each entry is rebuilt with
     * TopicRecycleInfo.CREATOR.
     */
    public TopicRecycleList(Parcel in) {
        this.list = in.createTypedArrayList(TopicRecycleInfo.CREATOR);
        this.update_time = in.readLong();
        this.allCount = in.readInt();
        this.pageCount = in.readInt();
        this.page = in.readInt();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.lastValue = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TopicRecycleList> CREATOR = new Creator<TopicRecycleList>() {
        @Override
        public TopicRecycleList createFromParcel(Parcel source) {
            return new TopicRecycleList(source);
        }

        @Override
        public TopicRecycleList[] newArray(int size) {
            return new TopicRecycleList[size];
        }
    };
}
