/*
 * Adapts ContactLoadCallback: onLoaded forwards each loaded contact to onContactLoaded, and
 * subclasses must also supply onContactLoadFailed.
 */
package app.core.contacts.sync;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.study.contacts.core.ContactLoadCallback;

/**
 * A contact load callback that is also told when loading failed.
 */
public abstract class ContactSyncCallback implements ContactLoadCallback {

    @Override
    public void onLoaded(ContactPersonInfo info) {
        onContactLoaded(info);
    }

    public abstract void onContactLoaded(ContactPersonInfo info);

    public abstract void onContactLoadFailed();
}
