/*
 * Note bean that ResourceClassBridge fills from a resource's content JSON. The setters also let
 * code build one by hand, though only the title and share address can be read back here.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A note kept in the resource list: its title and the address it is shared under.
 */
public class ResNote {
    private String title;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * These creator, cid and image fields have setters but no getters in this class.
     */
    private String createrId;
    private String createrName;
    private String cid;
    private List<String> imgs;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /** Up to five thumbnail addresses of the note's images. */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
