/*
 * Holds a topic recommended on the home page: id, title, creator, circle name and id, uuid and its
 * images. Fields are public, and each getter returns its field unchanged.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import java.util.List;

/**
 * A topic recommended on the home page: its title, creator, circle and images.
 */
public class RecommendTopic {
    public int id;
    public String title;
    public String createrName;
    public String circleName;
    public int circleId;
    public String uuid;
    /**
     * Has no initializer, so it stays null unless something assigns it. Check for null before
     * reading images.
     */
    public List<RecommendTopicImage> content_imgs;

    /** An image of the topic. */
    public static class RecommendTopicImage {
        public String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getCircleName() {
        return circleName;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getUuid() {
        return uuid;
    }

    public List<RecommendTopicImage> getContent_imgs() {
        return content_imgs;
    }
}
