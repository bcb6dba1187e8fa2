/*
 * Holds the ordered list of audios to play, each with its id and url.
 */
package com.elnoren.mobile.subject.audioplayer;

import java.util.List;

/**
 * The audios that a page asks the player to play, in order.
 */
public class AudioList {
    private List<Audio> list;

    public List<Audio> getList() {
        return list;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through getList.
     */
    public void setList(List<Audio> list) {
        this.list = list;
    }

    /**
     * One audio: its id and where it is.
     */
    public static class Audio {
        public String id;
        public String url;
    }
}
