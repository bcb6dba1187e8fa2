/*
 * One process-wide list of picker choices of mixed kinds, held as Objects and shared by all
 * callers.
 */
package app.study.picker;

import java.util.ArrayList;

/**
 * What the user ticked in the group and topic picker (groups, folders, topics), until the picker
 * is opened again.
 */
public class SelectedItems extends ArrayList<Object> {
    private static final SelectedItems INSTANCE = new SelectedItems();

    public static SelectedItems getInstance() {
        return INSTANCE;
    }
}
