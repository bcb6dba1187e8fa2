/*
 * Immutable event for a tapped receiver, with a person and a class side by side. The constructor
 * takes both, and nothing stops both or neither from being null.
 */
package app.base.mobile.notice.event;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Posted when a receiver of the notice is tapped: a person or a class.
 */
public class SelectedPersonEvent {
    private final ContactPersonInfo person;
    private final Clazz clazz;

    public SelectedPersonEvent(ContactPersonInfo person, Clazz clazz) {
        this.person = person;
        this.clazz = clazz;
    }

    public ContactPersonInfo getPerson() {
        return person;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
