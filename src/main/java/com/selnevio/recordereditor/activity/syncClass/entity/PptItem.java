/*
 * A slide entry with a title and a ticked flag that can travel in a Bundle or Intent as a
 * Parcelable.
 */
package com.selnevio.recordereditor.activity.syncClass.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slide of the class of a sync code, and whether the user ticked it.
 */
public class PptItem implements Parcelable {
    private String title;
    private boolean selected;

    public PptItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The flag goes as an int, 1 for ticked and 0 otherwise, because it is read back as an int
        // and compared with 1.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<PptItem> CREATOR = new Creator<PptItem>() {
        @Override
        public PptItem createFromParcel(Parcel source) {
            // Fields are read in the order writeToParcel wrote them, title then flag; changing one
            // side without the other mixes them up.
            PptItem item = new PptItem();
            item.title = source.readString();
            item.selected = source.readInt() == 1;
            return item;
        }

        @Override
        public PptItem[] newArray(int size) {
            return new PptItem[size];
        }
    };
}
