/*
 * Stores the active-data string exactly as given, null included, replacing any earlier value.
 */
package app.mobile.core.note.ppt;

/**
 * Plays the slides of a course note; keeps the slides' active data (animations, marks) as JSON.
 */
public class PptPlayer {
    private String activeData;

    public void setActiveData(String activeData) {
        this.activeData = activeData;
    }
}
