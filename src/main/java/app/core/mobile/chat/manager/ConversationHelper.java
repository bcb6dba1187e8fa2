/*
 * Converts a contact into a one-to-one conversation entry for the messages tab, and forwards
 * unread changes to UnreadNotifier. The group helpers read the group's name and pass the picture
 * list through unchanged.
 */
package app.core.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import shared.main.mobile.chat.manager.UnreadNotifier;

/**
 * Turns chats into the conversations of the messages tab, and tells it of unread counts.
 */
public class ConversationHelper {
    private final Context context;

    public ConversationHelper(Context context) {
        this.context = context;
    }

    /** The conversation was left with this many unread messages, now read. */
    public void updateUnread(EMConversation conversation, int unread) {
        // Always notifies a count of 0, whatever conversation and count are passed.
        UnreadNotifier.getInstance(context).notifyUnread(0);
    }

    /** The pictures of the group, added to the list given. */
    public List<String> getGroupPic(GroupChatInfo info, ArrayList<String> pics) {
        // Returns the given list as it came in.
        return pics;
    }

    public String getGroupTitle(GroupChatInfo info) {
        return info.getName();
    }

    /**
     * The id comes from the uid and the title from the show name. The picture list holds the
     * contact's picture, or is empty but never null. Type 1 marks the entry kind.
     */
    public ConversationInfo toConversation(ContactPersonInfo person) {
        ConversationInfo info = new ConversationInfo();
        info.setId(person.getUid());
        info.setTitle(person.getShowName());
        List<String> pics = new ArrayList<>();
        if (person.getPic() != null) {
            pics.add(person.getPic());
        }
        info.setListPic(pics);
        info.setType(1);
        return info;
    }
}
