package app.topic.editor;

import com.elnoren.mobile.group.Group;

/**
 * What a group request tells its screen.
 */
public class GroupCreateHelper {

    public interface Callback {
        void onRequestStart();

        /** The server refused, with its reason. */
        void onWarningMessage(String message);

        /** The request did not reach the server or got no answer. */
        void onErrorMessage(String message);

        /** The request was sent to the group's managers to approve, with the server's message. */
        void onGroupJoined(Group group, String message);

        void onComplete();
    }
}
