/*
 * Collects a link card's four strings through setters only; nothing checks them, so null or empty
 * values are stored as given, and no getter reads them back here.
 */
package com.elnoren.mobile.note.bean;

/**
 * A link attachment (type 31): the page's title, text, cover image and address.
 */
public class AttLinker {
    private String title;
    private String textContent;
    private String imgUrl;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
