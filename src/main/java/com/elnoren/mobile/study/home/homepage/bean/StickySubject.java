/*
 * Holds a subject pinned to the home page: title, link, magazine name and a list of image links.
 * The image list stays null unless assigned.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import java.util.List;

/**
 * A subject pinned to the home page: its title, link, magazine name and images.
 */
public class StickySubject {
    public String resTitle;
    public String resUrl;
    public String magname;
    public List<SubjectImage> imgs;

    /** An image of the subject. */
    public static class SubjectImage {
        public String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getMagname() {
        return magname;
    }

    public List<SubjectImage> getImgs() {
        return imgs;
    }
}
