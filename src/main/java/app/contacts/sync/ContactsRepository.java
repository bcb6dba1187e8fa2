/*
 * Passes the people chosen in the picker between screens through one static list. Each read
 * returns either that list or a copy of it.
 */
package app.contacts.sync;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Holds the people chosen in the contacts picker, for the screen that opened it.
 */
public class ContactsRepository {

    private static ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();

    public static void setSelectedItems(ArrayList<ContactPersonInfo> items) {
        // Stores the caller's list itself, not a copy; null resets the holder to an empty list.
        selectedItems = items == null ? new ArrayList<ContactPersonInfo>() : items;
    }

    /**
     * @param copy true for a copy of the chosen people, false for the held list itself
     */
    public static ArrayList<ContactPersonInfo> loadSelectedItems(boolean copy) {
        // Without copy, any change the caller makes goes straight into the held list, and the next
        // reader sees it. The class has no locking, so callers keep to one thread.
        return copy ? new ArrayList<>(selectedItems) : selectedItems;
    }
}
