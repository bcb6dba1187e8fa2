package com.elnoren.mobile.resource;

/**
 * A note kept in the resource list: its title and the address it is shared under.
 */
public class ResNote {
    private String title;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
