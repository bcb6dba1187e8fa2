/*
 * Holds only the callback interface. GroupJoinHelper.apply calls onRequestStart, then
 * onRequestData or onError, onSent when the result is 2, and finally onRequestEnd.
 */
package app.topic.editor;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

/**
 * The request to join a group, as GroupJoinHelper.apply reports it.
 */
public class GroupApplyHelper {

    /** The steps of a join request and its outcome. */
    public interface ApplyCallback {
        void onRequestData(TData<String> data);

        /** The request reached the group's managers, with the server's message. */
        void onSent(Group group, String message);

        void onError(String message);

        void onRequestStart();

        void onRequestEnd();
    }
}
