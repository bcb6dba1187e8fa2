/*
 * A notebook bean that travels through a Parcel as one JSON string, the same way Note does. tag
 * has only a getter and displayable only a setter, so tag is filled only by parsing and
 * displayable is read only through the JSON form.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;

/**
 * A notebook (note folder): its cid, name and the flags for who may see and change it.
 */
public class NoteBook implements Parcelable {
    private String cid;
    private String name;
    private String tag;
    private int openedState;
    /**
     * Set and read as a bare int flag; this class gives its values no meaning.
     */
    private int operable;
    private int displayable;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getOperable() {
        return operable;
    }

    public void setOperable(int operable) {
        this.operable = operable;
    }

    public void setDisplayable(int displayable) {
        this.displayable = displayable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only this string, so CREATOR must read exactly one string back.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<NoteBook> CREATOR = new Parcelable.Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel source) {
            // Parsing by NoteBook.class restores every field the parser sees, including tag, which
            // has no setter.
            return JsonParser.get().fromJson(source.readString(), NoteBook.class);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
