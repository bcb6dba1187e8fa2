package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.attachment.Attachment;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a red packet or reward is given for: the id of the rewarded content.
 */
public class RedPaperParam implements Parcelable {

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private String name;
    /** The kind of content rewarded (4: a note; 1: a group chat, 2: a person's chat). */
    private String stype;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public RedPaperParam() {
    }

    protected RedPaperParam(Parcel in) {
        sid = in.readString();
        name = in.readString();
        stype = in.readString();
        attachment = in.readParcelable(Attachment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(name);
        dest.writeString(stype);
        dest.writeParcelable(attachment, flags);
    }

    public static final Creator<RedPaperParam> CREATOR = new Creator<RedPaperParam>() {
        @Override
        public RedPaperParam createFromParcel(Parcel in) {
            return new RedPaperParam(in);
        }

        @Override
        public RedPaperParam[] newArray(int size) {
            return new RedPaperParam[size];
        }
    };

    /** The card of what is rewarded, sent with the reward as JSON. */
    private Attachment attachment;

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
