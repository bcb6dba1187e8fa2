// Stand-in for the IM SDK (com.hyphenate), which can't be had: the content of a message.
package com.hyphenate.chat;

import android.os.Parcelable;

/** Parcelable, so that a body handed to another screen in an intent arrives with it. */
public abstract class EMMessageBody implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
