/*
 * Web-page bean: ResourceClassBridge reads it from content JSON, and the setters let code build
 * one for a new link. Title, address and source config can be read back here; logo, content and
 * toolbar type are write-only in this class.
 */
package com.elnoren.mobile.resource;

/**
 * A web link kept as a resource: its title, logo, text and address, and the toolbar its page opens with.
 */
public class ResWeb {
    private String resTitle;
    private String resLogo;
    private String resContent;
    private String resUrl;
    private int toolbarType;
    /** Where the page came from, as its source gave it. */
    private Object sourceConfig;

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public Object getSourceConfig() {
        return sourceConfig;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
