/*
 * A list header row that parcels itself field by field: the number as an int, then the optional
 * note through Note's own JSON parceling.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A header row of the note detail list: number 0 heads the note, any other the replies.
 */
public class NoteDetailHeader implements Parcelable {

    private int number;
    /**
     * Null until setmNote; writeParcelable then writes a null marker and reading gives null back.
     */
    private Note mNote;

    public NoteDetailHeader(int number) {
        this.number = number;
    }

    /**
     * Reads in the order writeToParcel writes, number first and then the note; changing one side
     * alone breaks unparceling.
     */
    protected NoteDetailHeader(Parcel in) {
        number = in.readInt();
        // Note's class loader lets the parcel find Note's CREATOR.
        mNote = in.readParcelable(Note.class.getClassLoader());
    }

    public int getNumber() {
        return number;
    }

    public Note getmNote() {
        return mNote;
    }

    public void setmNote(Note mNote) {
        this.mNote = mNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeParcelable(mNote, flags);
    }

    public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
        @Override
        public NoteDetailHeader createFromParcel(Parcel in) {
            return new NoteDetailHeader(in);
        }

        @Override
        public NoteDetailHeader[] newArray(int size) {
            return new NoteDetailHeader[size];
        }
    };
}
