/*
 * Holds the channel's name and uuid, read through getters only.
 */
package com.elnoren.mobile.rss;

/**
 * A newspaper or feed channel the user subscribed to: its name and id.
 */
public class RssChannelInfo {
    private String channel;
    private String uuid;

    public String getChannel() {
        return channel;
    }

    public String getUuid() {
        return uuid;
    }
}
