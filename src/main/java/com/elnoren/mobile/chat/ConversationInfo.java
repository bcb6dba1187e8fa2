/*
 * Describes one conversation, which can be handed between screens as a Parcelable or written out
 * as JSON. The parcel carries only id, title, the picture list and type, in that order, and the
 * Parcel constructor reads them back in the same order. The image resource and course info are set
 * separately through their setters.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import com.elnoren.mobile.chat.ChatCourseInfo;
import app.common.json.JsonParser;

/**
 * A conversation of the messages tab: its id, title, pictures and type (1 one-to-one, 2 group).
 */
public class ConversationInfo implements Parcelable {
    private String id;
    private String title;
    /**
     * Starts as an empty list because the Parcel constructor fills it in place with
     * readStringList, which needs an existing list to add into.
     */
    private List<String> listPic = new ArrayList<>();
    private int type;

    public ConversationInfo() {
    }

    /**
     * Follows writeToParcel's order: two strings, then the string list, then the int type.
     */
    protected ConversationInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        in.readStringList(listPic);
        type = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeStringList(listPic);
        dest.writeInt(type);
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel in) {
            return new ConversationInfo(in);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };

    private int imageResource;
    private ChatCourseInfo chatCourseInfo;

    /** The picture of the conversation, from the app's drawables. */
    public void setImageResourse(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    /** The conversation as JSON, as it is kept in its IM conversation. */
    public String toJsonStr() {
        // Unlike the parcel, which holds four fields, this hands the whole object to JsonParser.
        return JsonParser.getInstance().toJson(this);
    }
}
