/*
 * Parcelable holder of a book id and a page number; the parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place in a book a note was written at, handed back to the reader with the note.
 */
public class PageMark implements Parcelable {
    private String bookId;
    private int page;

    public PageMark() {
    }

    /**
     * Reading must follow writeToParcel's order, string then int; a new field has to be added at
     * the same place on both sides.
     */
    protected PageMark(Parcel in) {
        bookId = in.readString();
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeInt(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild marks from a parcel; newArray backs reads of typed arrays.
     */
    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            return new PageMark(in);
        }

        @Override
        public PageMark[] newArray(int size) {
            return new PageMark[size];
        }
    };
}
