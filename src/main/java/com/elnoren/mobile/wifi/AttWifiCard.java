/*
 * Read-only holder of a card's title and subject line; it has no setters, and both fields stay
 * null unless filled from outside its methods.
 */
package com.elnoren.mobile.wifi;

/**
 * A wifi clock-in card attached to a chat message: its title and the subject line under it.
 */
public class AttWifiCard {
    private String title;
    private String subjectContent;

    public String getTitle() {
        return title;
    }

    public String getSubjectContent() {
        return subjectContent;
    }
}
