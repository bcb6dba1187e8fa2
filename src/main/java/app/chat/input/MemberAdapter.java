/*
 * Turns a group's member list into rows built in code, each a name label followed by action
 * buttons. Which buttons appear depends on three flags of the GroupAuth passed in and on the
 * member. The owner (manager 5) never gets any, and no buttons appear before
 * setMemberActionListener is called. A tap goes to that listener with the row's ContactPersonInfo.
 * The adapter changes no member itself, so a caller must update the list and redraw for labels to
 * change.
 */
package app.chat.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

import app.core.contacts.sync.manager.ChatListener;

/**
 * The rows of a group chat's members: the name with the owner's or an admin's mark, and the
 * actions the user's rights allow (mute, make or unmake an admin, remove) on the others.
 */
public class MemberAdapter extends BaseAdapter {
    private final Context context;
    private final List<ContactPersonInfo> members;
    private final GroupAuth authority;
    private final List<UserFlower> flowers;
    private ChatListener chatListener;
    private MemberActionListener actionListener;

    public MemberAdapter(Context context, List<ContactPersonInfo> members, GroupAuth authority, List<UserFlower> flowers) {
        this.context = context;
        this.members = members;
        this.authority = authority;
        this.flowers = flowers;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setMemberActionListener(MemberActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactPersonInfo person = getItem(position);
        // A new row is built on every call and convertView is not reused, so each redraw reflects
        // the member's current flags.
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        // Manager 5 gets the owner's mark, 1 an admin's, and any other value none. A null name
        // falls back to the uid.
        String mark = person.getManager() == 5 ? " (群主)" : person.getManager() == 1 ? " (管理员)" : "";
        name.setText((person.getName() == null ? person.getUid() : person.getName()) + mark);
        row.addView(name);
        // The mute button needs getShowSignbanSet() == 1. Its label and its action both follow
        // getMute(), where 1 means muted.
        if (authority.getShowSignbanSet() == 1 && person.getManager() != 5 && actionListener != null) {
            Button mute = new Button(context);
            mute.setText(person.getMute() == 1 ? "解除禁言" : "禁言");
            mute.setOnClickListener(v -> {
                // The flag is read at tap time, so the call follows the member's current state
                // even if the label is stale.
                if (person.getMute() == 1) {
                    actionListener.onUnmuteMember(person);
                } else {
                    actionListener.onMuteMember(person);
                }
            });
            row.addView(mute);
        }
        // The admin button needs getAddManager() == 1. For a member who is an admin (manager 1),
        // the tap calls onRemoveAdmin.
        if (authority.getAddManager() == 1 && person.getManager() != 5 && actionListener != null) {
            Button admin = new Button(context);
            admin.setText(person.getManager() == 1 ? "取消管理员" : "设为管理员");
            admin.setOnClickListener(v -> {
                if (person.getManager() == 1) {
                    actionListener.onRemoveAdmin(person);
                } else {
                    actionListener.onRemoveMember(person);
                }
            });
            row.addView(admin);
        }
        // The remove button needs getDelMem() == 1. It only calls onDeleteRequested, leaving any
        // confirmation and the removal itself to the listener.
        if (authority.getDelMem() == 1 && person.getManager() != 5 && actionListener != null) {
            Button delete = new Button(context);
            delete.setText("移除");
            delete.setOnClickListener(v -> actionListener.onDeleteRequested(person));
            row.addView(delete);
        }
        return row;
    }

    /** Told of the actions on a member's row. */
    public interface MemberActionListener {
        void onDeleteRequested(ContactPersonInfo person);

        void onAddFriend(ContactPersonInfo person);

        void onSendFriendRequest(ContactPersonInfo person);

        void onMuteMember(ContactPersonInfo person);

        void onRemoveAdmin(ContactPersonInfo person);

        void onUnmuteMember(ContactPersonInfo person);

        void onRemoveMember(ContactPersonInfo person);
    }
}
