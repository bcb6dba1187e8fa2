/*
 * A screen that shows a stack of list fragments for the cloud disk's folders. Fragments are pushed
 * onto it, and listeners added here are told when the stack changes; each addListener should be
 * matched by a removeListener.
 */
package com.app.main.cloud.list;

import android.support.v4.app.Fragment;

/**
 * A screen that shows a stack of lists (the cloud disk's folders): a list is added on top, and
 * the lists hear when the stack changes.
 */
public interface ListHost {

    /** Shows the fragment; as root it replaces the stack, else it goes on top and back returns. */
    void addFragment(Fragment fragment, boolean root);

    void addListener(OnStateChangedListener listener);

    void removeListener(OnStateChangedListener listener);

    interface OnStateChangedListener {
        void onStateChanged();
    }
}
