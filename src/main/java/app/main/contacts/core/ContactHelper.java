/*
 * Keeps the Context passed to the constructor and has no other state or methods.
 */
package app.main.contacts.core;

import android.content.Context;

/**
 * The contacts work of a screen that lists people.
 */
public class ContactHelper {
    private final Context context;

    public ContactHelper(Context context) {
        this.context = context;
    }
}
