package app.chat.group;

import android.content.Context;

import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.elnoren.mobile.chat.bean.GroupChatInfo;

import app.core.contacts.sync.attention.AttentionManager;

/**
 * The members of a group chat that the input @-mentioned: each mention typed as "@name " is
 * found again in the text that is sent.
 */
public class GroupMemberProvider {
    private final Context context;
    private final Map<String, ContactPersonInfo> mentioned = new LinkedHashMap<>();

    public GroupMemberProvider(Context context) {
        this.context = context;
    }

    /** Remembers a person the input mentioned. */
    public void addMention(ContactPersonInfo person) {
        mentioned.put(person.getName(), person);
    }

    /** The people mentioned in the text, in order of mention. */
    public List<AtToInfo> findAtToInfos(String text) {
        List<AtToInfo> infos = new ArrayList<>();
        for (Map.Entry<String, ContactPersonInfo> entry : mentioned.entrySet()) {
            if (text.contains("@" + entry.getKey())) {
                infos.add(new AtToInfo(entry.getValue().getUid(), entry.getKey()));
            }
        }
        return infos;
    }

    /** Forgets the mentions that the text no longer holds. */
    public void handleAtText(String text) {
        List<String> gone = new ArrayList<>();
        for (String name : mentioned.keySet()) {
            if (!text.contains("@" + name)) {
                gone.add(name);
            }
        }
        for (String name : gone) {
            mentioned.remove(name);
        }
    }

    public void clear() {
        mentioned.clear();
    }

    private GroupChatInfo group;

    /** The group whose members may be mentioned. */
    public void setGroup(GroupChatInfo group) {
        this.group = group;
    }

    /** The member of the group with the name, or null. */
    public ContactPersonInfo findMember(String name) {
        if (mentioned.containsKey(name)) {
            return mentioned.get(name);
        }
        if (group == null) {
            return null;
        }
        for (String uid : group.getMemberUids()) {
            ContactPersonInfo member = AttentionManager.getInstance(context).getContactPerson(uid);
            if (member != null && name.equals(member.getShowName())) {
                ContactPersonInfo person = new ContactPersonInfo();
                person.setUid(uid);
                person.setName(name);
                return person;
            }
        }
        return null;
    }
}
