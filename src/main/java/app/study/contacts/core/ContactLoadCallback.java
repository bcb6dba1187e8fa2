/*
 * One callback that receives a loaded contact's info.
 */
package app.study.contacts.core;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Told of a contact that was loaded.
 */
public interface ContactLoadCallback {
    void onLoaded(ContactPersonInfo info);
}
