/*
 * Turns the editor page's comma-separated format string into a set and answers whether one format
 * is active; an empty string gives no status at all, so callers must handle null.
 */
package com.elnoren.libhtmleditor.bean;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The formats active where the cursor stands in the note editor, as the editor page reports them:
 * names separated by commas ("bold,italic").
 */
public class EditingItemStatus {
    public final Set<String> items;

    public EditingItemStatus(Set<String> items) {
        this.items = items;
    }

    /**
     * The status of the page's value, null when the value is empty.
     */
    public static EditingItemStatus createFromJsValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Splitting "bold,italic" gives {"bold","italic"}; pieces are kept as written, so a space
        // after a comma stays part of the next name, and repeated names collapse into one entry.
        return new EditingItemStatus(new HashSet<>(Arrays.asList(value.split(","))));
    }

    public boolean isActive(String item) {
        return items.contains(item);
    }
}
