// Stand-in for the IM SDK (com.hyphenate), which can't be had: the picture of an image message.
package com.hyphenate.chat;

import android.os.Parcel;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(File file) {
        super(file);
    }

    protected EMImageMessageBody(Parcel in) {
        super(in);
    }

    /** The stand-in makes no thumbnails: the picture itself stands for one. */
    public String thumbnailLocalPath() {
        return getLocalUrl();
    }

    /**
     * Ignored here; in the SDK it chooses whether the full picture or a compressed one is sent.
     */
    public void setSendOriginalImage(boolean sendOriginalImage) {
    }

    public static final Creator<EMImageMessageBody> CREATOR = new Creator<EMImageMessageBody>() {
        @Override
        public EMImageMessageBody createFromParcel(Parcel in) {
            return new EMImageMessageBody(in);
        }

        @Override
        public EMImageMessageBody[] newArray(int size) {
            return new EMImageMessageBody[size];
        }
    };
}
