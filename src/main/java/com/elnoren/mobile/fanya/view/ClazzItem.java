/*
 * Holds one class entry as four fields and carries it between activities as a Parcelable.
 * CourseClassWindowSearchActivity uses it this way for its input list and for its "selectClass"
 * result.
 */
package com.elnoren.mobile.fanya.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class as an entry of the class chooser: its id, name, subtitle and whether it is the current one.
 */
public class ClazzItem implements Parcelable {
    private String itemId;
    private String title;
    private String subtitle;
    private boolean select;

    public ClazzItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing the order on one
     * side alone would scramble the fields.
     */
    protected ClazzItem(Parcel in) {
        itemId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        select = in.readByte() != 0;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this CREATOR, so that getParcelableExtra and getParcelableArrayListExtra
     * can rebuild items.
     */
    public static final Creator<ClazzItem> CREATOR = new Creator<ClazzItem>() {
        @Override
        public ClazzItem createFromParcel(Parcel in) {
            return new ClazzItem(in);
        }

        @Override
        public ClazzItem[] newArray(int size) {
            return new ClazzItem[size];
        }
    };
}
