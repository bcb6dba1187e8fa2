/*
 * Has one method that returns the share link as a String.
 */
package voicenote.controller;

/**
 * Model of a note's sharing: the link that a share hands out.
 */
public interface ShareModel {
    String getShareUrl();
}
