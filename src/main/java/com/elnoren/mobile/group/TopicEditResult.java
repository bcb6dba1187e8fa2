/*
 * Exposes what the server returns after a post or edit through getters only. topicId identifies
 * the saved topic. updateText, img_data, shareUrl, create_time, createrFacility and photo use the
 * same names and types as the TopicBody fields.
 */
package com.elnoren.mobile.group;

import java.util.List;

/**
 * The server's answer to posting or editing a topic.
 */
public class TopicEditResult {
    private long topicId;
    private String updateText;
    private List<TopicImage> img_data;
    private String shareUrl;
    private long create_time;
    private String createrFacility;
    private String photo;

    public long getTopicId() {
        return topicId;
    }

    public String getUpdateText() {
        return updateText;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public String getPhoto() {
        return photo;
    }
}
