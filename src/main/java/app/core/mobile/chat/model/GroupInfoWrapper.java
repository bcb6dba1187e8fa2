/*
 * GroupChatInfo built directly from an EMGroup by the parent constructor; it adds nothing of its
 * own.
 */
package app.core.mobile.chat.model;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.hyphenate.chat.EMGroup;

/**
 * The group information of a chat screen, read from the IM group that it was loaded with.
 */
public class GroupInfoWrapper extends GroupChatInfo {

    public GroupInfoWrapper(EMGroup group) {
        super(group);
    }
}
