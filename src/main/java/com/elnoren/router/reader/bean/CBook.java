/*
 * Parcelable book reference with public title and path fields; CReader turns the path into a file
 * URI and passes the title as an intent extra.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book as the reader opens it: its title and the path of its file.
 */
public class CBook implements Parcelable {
    public String title;
    /**
     * Path of the book file on the device; CReader builds a File from it, and new File(null)
     * throws, so it must be set before opening.
     */
    public String path;

    public CBook() {
    }

    /**
     * Reads title then path, the order writeToParcel writes them; changing the order on one side
     * only would swap the two strings.
     */
    protected CBook(Parcel in) {
        title = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };
}
