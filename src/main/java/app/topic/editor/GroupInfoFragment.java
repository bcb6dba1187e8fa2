/*
 * Shows either a group's summary or, in search mode, a child member list. onCreateView reads the
 * group from the "group" argument each time the view is built. With a "searchContent" argument it
 * hosts a GroupMemberFragment in a container made in code and hands that fragment all of its
 * arguments; otherwise it inflates the info layout. Both rows start an activity with the whole
 * arguments bundle under "args", so the next screen sees the same group and options.
 */
package app.topic.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupMemberSearchActivity;

/**
 * A group's info page: its name and member count, for the group handed in the arguments; the
 * member row opens the member list, the search row the member search. Handed a "searchContent", it
 * lists the members that match it.
 */
public class GroupInfoFragment extends Fragment {

    private Group group;

    public static GroupInfoFragment newInstance(Bundle args) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getGroup returns what this line sets, so it stays null until the view has been created.
        group = getArguments() == null ? null : (Group) getArguments().getParcelable("group");
        // The member search hands in its words: the page lists the group's members that match them.
        if (group != null && getArguments().getString("searchContent") != null) {
            FrameLayout members = new FrameLayout(getContext());
            // The container gets the fl_container id so the child manager can find the member list
            // in it, or restore it there.
            members.setId(R.id.fl_container);
            // After a restore the child manager already holds the member list, and adding it again
            // would stack a second copy.
            if (getChildFragmentManager().findFragmentById(R.id.fl_container) == null) {
                GroupMemberFragment memberList = new GroupMemberFragment();
                memberList.setArguments(getArguments());
                getChildFragmentManager().beginTransaction().add(R.id.fl_container, memberList).commit();
            }
            return members;
        }
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);
        // Without a group the rows keep the text the layout gives them, but they still open their
        // screens.
        if (group != null) {
            ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getName());
            ((TextView) view.findViewById(R.id.tv_group_members)).setText(getString(R.string.group_members, group.getMem_count()));
        }
        view.findViewById(R.id.tv_group_members).setOnClickListener(v -> open(GroupMemberActivity.class));
        view.findViewById(R.id.tv_member_search).setOnClickListener(v -> open(GroupMemberSearchActivity.class));
        return view;
    }

    /** Opens the group's member list or member search with the group. */
    private void open(Class<?> screen) {
        startActivity(new Intent(getContext(), screen).putExtra("args", getArguments()));
    }

    public Group getGroup() {
        return group;
    }

    /** Whether the group was changed on this page; this page only shows it. */
    public boolean isDataChanged() {
        return false;
    }
}
