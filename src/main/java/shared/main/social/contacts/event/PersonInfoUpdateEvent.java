/*
 * Carries the ContactPersonInfo of the person whose details changed, set once at construction and
 * read with getContact.
 */
package shared.main.social.contacts.event;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Posted when a person's information changed.
 */
public class PersonInfoUpdateEvent {
    private final ContactPersonInfo contact;

    public PersonInfoUpdateEvent(ContactPersonInfo contact) {
        this.contact = contact;
    }

    public ContactPersonInfo getContact() {
        return contact;
    }
}
