/*
 * Read-only topic bean that ResourceClassBridge fills from a resource's content JSON; only getters
 * expose it.
 */
package com.elnoren.mobile.resource;

/**
 * A group topic kept in the resource list: its title and the address it is shared under.
 */
public class ResTopic {
    private String title;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
