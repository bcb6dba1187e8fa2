package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/**
 * A record of a resource the user opened: the resource's cataid, key and content, its title, and
 * whether it is pinned to the top (topSign 1).
 */
public class ResourceLog {
    public String cataid;
    public String key;
    public String content;
    public String title;
    public int topSign;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    /** The resource this record is of. */
    public Resource getResource() {
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setKey(key);
        resource.setContent(content);
        return resource;
    }
}
