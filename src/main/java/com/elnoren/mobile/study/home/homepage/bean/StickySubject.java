package com.elnoren.mobile.study.home.homepage.bean;

/**
 * A subject pinned to the home page: its title and link.
 */
public class StickySubject {
    public String resTitle;
    public String resUrl;

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }
}
