/*
 * Plain holder for a page card: title, address, logo and body text, plus int flags for showing the
 * body and for the toolbar type. No field is checked or derived from another.
 */
package com.elnoren.mobile.note.bean;

/**
 * A web page attached to a forward or a note: its title, address, logo image and content,
 * or the excerpt and chapter when it is taken from a book.
 */
public class AttWebPage {
    private String title;
    private String url;
    private String logo;
    private String content;
    private int showContent;
    private int toolbarType;
    /**
     * extract and chapter have getters but no setters, so nothing in this class assigns them; they
     * stay null unless filled from outside the setters.
     */
    private String extract;
    private String chapter;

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

    public String getContent() {
        return content;
    }

    /** 0 hides the content under the title. */
    public int getShowContent() {
        return showContent;
    }

    /** An excerpt taken from a book; when set, the page shows as an excerpt card. */
    public String getExtract() {
        return extract;
    }

    public String getChapter() {
        return chapter;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Any value is kept; only the meaning of 0 is noted on the getter.
     */
    public void setShowContent(int showContent) {
        this.showContent = showContent;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
