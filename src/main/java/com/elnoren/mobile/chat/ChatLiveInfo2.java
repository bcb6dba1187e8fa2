package com.elnoren.mobile.chat;

import java.io.Serializable;

/**
 * A live stream running in a group chat, as the server lists it.
 */
public class ChatLiveInfo2 implements Serializable {
    private String puid;
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private String viewerName;
    private String pullUrl;
    private String chatRoomId;
    private String liveTitle;
    private String liveIntroduce;
    private String iconUrl;
    private String userName;

    public String getPuid() {
        return puid;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserName() {
        return userName;
    }
}
