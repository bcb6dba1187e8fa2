package com.elnoren.mobile.note.bean;

/**
 * A web page attached to a forward or a note: its title, address and logo image.
 */
public class AttWebPage {
    private String title;
    private String url;
    private String logo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
