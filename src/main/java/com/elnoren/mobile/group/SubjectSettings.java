/*
 * Exposes otherConfig only as raw JSON text; nothing here parses it into fields.
 */
package com.elnoren.mobile.group;

/**
 * The settings of a subject (a themed collection of resources): otherConfig holds further settings
 * as JSON text, such as the "id" its reading notes are tied to.
 */
public class SubjectSettings {
    private String otherConfig;

    public String getOtherConfig() {
        return otherConfig;
    }
}
