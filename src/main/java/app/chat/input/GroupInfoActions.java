/*
 * Declares the callback that a group's settings use to ask for a friend-request check or a
 * member's removal.
 */
package app.chat.input;

/**
 * The actions on one member of a group chat's settings.
 */
public class GroupInfoActions {

    /** Told of an action on a member. */
    public interface ActionListener {
        void onValidateFriendRequest(String uid);

        void onRemoveMember(String uid, int typeAction, int tag);
    }
}
