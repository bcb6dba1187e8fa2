/*
 * Holds one cached string that is handed in at construction and read back unchanged; nothing in
 * the class changes it afterwards.
 */
package com.elnoren.mobile.group.bean;

/**
 * A topic body kept on the phone for reading offline, as the JSON the server sent.
 */
public class GroupInTopicCache {
    private String cacheContent;

    public GroupInTopicCache(String cacheContent) {
        this.cacheContent = cacheContent;
    }

    public String getCacheContent() {
        return cacheContent;
    }
}
