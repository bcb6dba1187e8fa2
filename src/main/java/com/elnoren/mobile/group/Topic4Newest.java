/*
 * Extends Topic with three feed fields, readable through getters only. content_imgs_size is a
 * separate count, not derived from the inherited image list.
 */
package com.elnoren.mobile.group;

/**
 * A topic as the dynamic feed gives it: with its circle's name, its last update time and the
 * number of its content images.
 */
public class Topic4Newest extends Topic {
    private String circleName;
    private long update_time;
    private int content_imgs_size;

    public String getCircleName() {
        return circleName;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public int getContent_imgs_size() {
        return content_imgs_size;
    }
}
