/*
 * Carries a label's type and its folder across components as a Parcelable. PrefixFolder is a plain
 * class rather than a Parcelable, so writeToParcel turns it into a JSON string with JsonParser and
 * the Parcel constructor parses that string back. Both sides keep the order int, then string.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.json.JsonParser;

/**
 * A label shown before a topic's title.
 */
public class PrefixItem implements Parcelable {
    /** 1 when the label names a topic folder. */
    private int prefixType;
    private PrefixFolder prefixFolder;

    /** The topic folder a label names. */
    public static class PrefixFolder {
        public int circleId;
        public long folderId;
        public String folderName;
    }

    public PrefixItem() {
    }

    protected PrefixItem(Parcel in) {
        prefixType = in.readInt();
        // Reads back the JSON string that writeToParcel wrote second, so this line must stay after
        // the readInt.
        prefixFolder = JsonParser.get().fromJson(in.readString(), PrefixFolder.class);
    }

    public int getPrefixType() {
        return prefixType;
    }

    public PrefixFolder getPrefixFolder() {
        return prefixFolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prefixType);
        // The folder travels as JSON text, so every PrefixFolder field that JsonParser writes
        // (circleId, folderId, folderName) comes back as a new PrefixFolder instance.
        dest.writeString(JsonParser.get().toJson(prefixFolder));
    }

    public static final Creator<PrefixItem> CREATOR = new Creator<PrefixItem>() {
        @Override
        public PrefixItem createFromParcel(Parcel source) {
            return new PrefixItem(source);
        }

        @Override
        public PrefixItem[] newArray(int size) {
            return new PrefixItem[size];
        }
    };
}
