/*
 * Holds three int flags for the image gallery, each 0 unless set. It is Serializable so that an
 * AlbumItem holding one stays serializable.
 */
package com.fanzhou.common;

import java.io.Serializable;

/**
 * What the image gallery offers for one image: edit, replace and the options menu (1 where
 * offered).
 */
public class PreviewConfig implements Serializable {
    private int edit;
    private int replace;
    private int showOpt;

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }
}
