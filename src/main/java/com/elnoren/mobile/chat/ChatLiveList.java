/*
 * Wraps the list of streams, each a ChatLiveInfo2. The list is null until something fills it.
 */
package com.elnoren.mobile.chat;

import java.io.Serializable;
import java.util.List;

/**
 * The live streams running in a group chat.
 */
public class ChatLiveList implements Serializable {
    private List<ChatLiveInfo2> liveList;

    public List<ChatLiveInfo2> getLiveList() {
        return liveList;
    }
}
