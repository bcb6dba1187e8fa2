/*
 * Holds one country's dialling code and its names as an immutable value that Android components
 * can pass in a Parcel. The four strings are written in a fixed order, and the creator reads them
 * back in that same order into the constructor.
 */
package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country's telephone code, with the country's Chinese and English names and the pinyin of the
 * Chinese name.
 */
public class NationalCode implements Parcelable {
    private final String code;
    private final String zh;
    private final String en;
    private final String pinyin;

    public NationalCode(String code, String zh, String en, String pinyin) {
        this.code = code;
        this.zh = zh;
        this.en = en;
        this.pinyin = pinyin;
    }

    public String getCode() {
        return code;
    }

    public String getZh() {
        return zh;
    }

    public String getEn() {
        return en;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order code, zh, en, pinyin must match the order of the readString calls in CREATOR.
        // Changing one side without the other silently swaps fields.
        dest.writeString(code);
        dest.writeString(zh);
        dest.writeString(en);
        dest.writeString(pinyin);
    }

    public static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        @Override
        public NationalCode createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the four reads land in code, zh, en
            // and pinyin as written.
            return new NationalCode(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };
}
