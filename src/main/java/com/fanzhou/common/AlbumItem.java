/*
 * Describes one entry of a media picker. It is either a picture or video with its local path,
 * remote url and thumbnail, or a fixed entry such as add or take photo; selectType tells the two
 * apart. Because it is Serializable, it can travel in an Intent or Bundle together with its
 * PreviewConfig, which is Serializable too.
 */
package com.fanzhou.common;

/**
 * A picture or video picked from the album, or one of the fixed entries (add, take photo) of a picker.
 */
public class AlbumItem implements java.io.Serializable {
    /** The kinds of media; mediaType holds the ordinal. */
    public enum MEDIATYPE {
        TYPE_PICTURE, TYPE_VIDEO
    }

    /** The kinds of picker entry; selectType holds the ordinal. */
    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE, SELECT_TYPE_ADD, SELECT_TYPE_TAKE_PHOTO, SELECT_TYPE_GALLERY
    }

    private String mediaPath;
    private String mediaUrl;
    private String thumbPath;
    /**
     * Holds a MEDIATYPE ordinal, so 0 is a picture and 1 a video; reordering the enum changes what
     * stored values mean.
     */
    private int mediaType;
    /**
     * Set only through the constructor here; the no-argument constructor leaves 0, which is
     * SELECT_TYPE_IMAGE.
     */
    private int selectType;
    private long tokenTime;
    /**
     * false until set, as is uploadOriginal.
     */
    private boolean fromServer;
    private boolean uploadOriginal;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    /** How the gallery may treat this image: edit, replace, options. */
    private PreviewConfig config;

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public AlbumItem() {
    }

    public AlbumItem(int selectType) {
        this.selectType = selectType;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }
}
