/*
 * Plain node of a chapter tree, held in public fields that the getters return unchanged;
 * ChapterAdapter reads layer to indent a row, and label and name to build its text.
 */
package com.elnoren.mobile.resource;

/**
 * One chapter of a course's chapter tree: its place among its siblings (indexorder), its depth
 * (layer 1 at the top) and the id of the chapter above it.
 */
public class Chapter {
    public long id;
    public String name;
    /** The chapter's number as the course shows it, such as "1.2". */
    public String label;
    /**
     * Depth starting at 1; ChapterAdapter indents by (layer - 1) * 48, so layer 1 rows sit flush.
     */
    public int layer;
    public int indexorder;
    public long parentnodeid;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getLayer() {
        return layer;
    }

    public int getIndexorder() {
        return indexorder;
    }

    public long getParentnodeid() {
        return parentnodeid;
    }
}
