/*
 * Makes a message type and an IM message body Parcelable so they can travel in an Intent or
 * Bundle. writeToParcel writes the type's enum name and then the body. The Parcel constructor
 * reads them back in the same order, and CREATOR is what Android uses to rebuild the object.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

/**
 * A message body handed to the share screen to be forwarded: the parcel carries the type and the body.
 */
public class ChatMessageBody implements Parcelable {
    private EMMessage.Type type;
    private EMMessageBody messageBody;

    public ChatMessageBody() {
    }

    protected ChatMessageBody(Parcel in) {
        // The type travels by its enum name, so a null type is written as a null string and read
        // back as null instead of failing in valueOf.
        String name = in.readString();
        type = name == null ? null : EMMessage.Type.valueOf(name);
        messageBody = in.readParcelable(EMMessageBody.class.getClassLoader());
    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        // This must stay after the type string, because the constructor reads the type first and
        // the body second.
        dest.writeParcelable(messageBody, flags);
    }

    public static final Creator<ChatMessageBody> CREATOR = new Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel in) {
            return new ChatMessageBody(in);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
