/*
 * One process-wide list of picker groups, held as plain Objects and shared by every caller.
 */
package app.study.picker;

import java.util.ArrayList;

/**
 * The groups whose folders the user ticked in the group and topic picker.
 */
public class SelectedGroups extends ArrayList<Object> {
    private static final SelectedGroups INSTANCE = new SelectedGroups();

    public static SelectedGroups getInstance() {
        return INSTANCE;
    }
}
