/*
 * Stand-in for the share SDK's web link (com.umeng.socialize.media), which can't be had here.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignored here, like setDescription; the SDK keeps both for the share.
     */
    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
