/*
 * A getter-only bean for a feed chapter or article. Its images reuse TopicImage, and the list may
 * be null when the data has none.
 */
package com.elnoren.mobile.group;

import java.util.List;

/**
 * A shared course chapter or magazine article in the dynamic feed: its title, summary, magazine
 * name and images.
 */
public class DynamicSubject {
    private String resTitle;
    private String summary;
    private String magname;
    private List<TopicImage> imgs;

    public String getResTitle() {
        return resTitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getMagname() {
        return magname;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }
}
