/*
 * Holds only the chapter's id, set once in the constructor and read through its getter.
 */
package com.elnoren.mobile.rklive;

/**
 * A chapter of a classical course as it is kept for download.
 */
public class RkChapterEntity {
    private long id;

    public RkChapterEntity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
