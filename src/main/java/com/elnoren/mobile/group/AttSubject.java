/*
 * Wraps a subject's settings; getSettings returns null when none are set.
 */
package com.elnoren.mobile.group;

/**
 * A subject (a themed collection of resources) sent as an attachment: its settings.
 */
public class AttSubject {
    private SubjectSettings settings;

    public SubjectSettings getSettings() {
        return settings;
    }
}
