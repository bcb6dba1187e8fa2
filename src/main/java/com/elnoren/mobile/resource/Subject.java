/*
 * Course bean from a subject list answer; its chapters sit one level down, under
 * getKnowledge().getData(), and unset fields stay null.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A course as the subject list gives it, with its chapters.
 */
public class Subject {
    public String id;
    public String name;
    public Knowledge knowledge;

    /** The chapters of a course. */
    public static class Knowledge {
        public List<Chapter> data;

        public List<Chapter> getData() {
            return data;
        }
    }

    public Knowledge getKnowledge() {
        return knowledge;
    }
}
