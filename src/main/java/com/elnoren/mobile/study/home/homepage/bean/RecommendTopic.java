package com.elnoren.mobile.study.home.homepage.bean;

/**
 * A topic recommended on the home page.
 */
public class RecommendTopic {
    public int id;
    public String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
