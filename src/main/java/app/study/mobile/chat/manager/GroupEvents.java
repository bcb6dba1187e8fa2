/*
 * Holds only a listener interface: the screen hears of removed @-mentions, typed @ text, a picked
 * contact, and the mention limit being reached.
 */
package app.study.mobile.chat.manager;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * The @-mention events of a group chat's input that the chat screen listens to.
 */
public class GroupEvents {

    public interface Listener {
        void removeAtMe(String username);

        void onAtTextInput(String text);

        void onContactSelected(ContactPersonInfo contactPersonInfo);

        void onMaximumReached(int maximumNum);
    }
}
