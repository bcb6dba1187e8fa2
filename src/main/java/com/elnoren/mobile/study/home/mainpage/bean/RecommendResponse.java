/*
 * Envelope of one page of recommendations from the server: a status flag, paging counts, the item
 * list, a message and a code, parceled by a constructor that mirrors writeToParcel.
 * MainPageViewModel accepts a page only when status is true, and takes totalPage from it to stop
 * paging once the last page has loaded.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendResponse implements Parcelable {

    /**
     * status is parceled as one byte, 1 for true and 0 for false, and read back as true for any
     * non-zero byte.
     */
    public boolean status;
    public long totalCount;
    /**
     * totalPage is a long here but MainPageViewModel narrows it to int.
     */
    public long totalPage;
    public long cpage;
    public List<RecommendData> data;
    public String msg;
    public int code;

    public RecommendResponse(Parcel in) {
        status = in.readByte() != 0;
        totalCount = in.readLong();
        totalPage = in.readLong();
        cpage = in.readLong();
        // The item list is rebuilt with RecommendData.CREATOR; a null list written by
        // writeTypedList comes back as null.
        data = in.createTypedArrayList(RecommendData.CREATOR);
        msg = in.readString();
        code = in.readInt();
    }

    public static final Creator<RecommendResponse> CREATOR = new Creator<RecommendResponse>() {
        @Override
        public RecommendResponse createFromParcel(Parcel in) {
            return new RecommendResponse(in);
        }

        @Override
        public RecommendResponse[] newArray(int size) {
            return new RecommendResponse[size];
        }
    };

    public int getCode() {
        return code;
    }

    public long getCpage() {
        return cpage;
    }

    public List<RecommendData> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCpage(long cpage) {
        this.cpage = cpage;
    }

    public void setData(List<RecommendData> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(totalCount);
        dest.writeLong(totalPage);
        dest.writeLong(cpage);
        dest.writeTypedList(data);
        dest.writeString(msg);
        dest.writeInt(code);
    }
}
