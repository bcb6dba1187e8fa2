/*
 * Holds the ten display strings of one home column item and carries them through a Parcel. Which
 * of field1 to field4 means what is not fixed here; the class comment ties them to video items.
 * The Parcel constructor and writeToParcel must list the fields in the same order, title through
 * field4. Each getter returns its field unchanged.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a home column item shows: title, cover, author, intro, player, issue and the video fields.
 */
public class ColumnInfo implements Parcelable {
    public String title;
    public String thumb;
    public String author;
    public String intro;
    public String player;
    public String issue;
    public String field1;
    public String field2;
    public String field3;
    public String field4;

    public ColumnInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side but not the other
     * shifts every read after it.
     */
    public ColumnInfo(Parcel in) {
        title = in.readString();
        thumb = in.readString();
        author = in.readString();
        intro = in.readString();
        player = in.readString();
        issue = in.readString();
        field1 = in.readString();
        field2 = in.readString();
        field3 = in.readString();
        field4 = in.readString();
    }

    /**
     * createFromParcel hands the Parcel to the constructor above, which does all the reading.
     */
    public static final Creator<ColumnInfo> CREATOR = new Creator<ColumnInfo>() {
        @Override
        public ColumnInfo createFromParcel(Parcel in) {
            return new ColumnInfo(in);
        }

        @Override
        public ColumnInfo[] newArray(int size) {
            return new ColumnInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getPlayer() {
        return player;
    }

    public String getIssue() {
        return issue;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, title, thumb, author, intro, player, issue, then field1 to field4, is
        // what the Parcel constructor expects.
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeString(author);
        dest.writeString(intro);
        dest.writeString(player);
        dest.writeString(issue);
        dest.writeString(field1);
        dest.writeString(field2);
        dest.writeString(field3);
        dest.writeString(field4);
    }
}
