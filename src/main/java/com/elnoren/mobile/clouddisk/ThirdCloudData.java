/*
 * A Parcelable value that carries a recording's HTML, size and duration between components. It is
 * built once and then only read. The parcel constructor and writeToParcel must keep the same field
 * order, because a Parcel carries no field names.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recording saved for another cloud: the HTML that shows it, its size in bytes and its length in
 * seconds.
 */
public class ThirdCloudData implements Parcelable {
    private String html;
    private long size;
    private long duration;

    public ThirdCloudData(String html, long size, long duration) {
        this.html = html;
        this.size = size;
        this.duration = duration;
    }

    /**
     * Reads in the order writeToParcel writes: the string first, then size, then duration.
     * Swapping the two longs in one method alone would silently exchange size and duration.
     */
    protected ThirdCloudData(Parcel in) {
        html = in.readString();
        size = in.readLong();
        duration = in.readLong();
    }

    public String getHtml() {
        return html;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from the parcel constructor and to size
     * arrays.
     */
    public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
        @Override
        public ThirdCloudData createFromParcel(Parcel in) {
            return new ThirdCloudData(in);
        }

        @Override
        public ThirdCloudData[] newArray(int size) {
            return new ThirdCloudData[size];
        }
    };
}
