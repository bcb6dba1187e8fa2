package app.topic.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

/**
 * A group's info page: its name and member count, for the group handed in the arguments.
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
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);
        group = getArguments() == null ? null : (Group) getArguments().getParcelable("group");
        if (group != null) {
            ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getName());
            ((TextView) view.findViewById(R.id.tv_group_members)).setText(getString(R.string.group_members, group.getMem_count()));
        }
        return view;
    }

    public Group getGroup() {
        return group;
    }

    /** Whether the group was changed on this page; this page only shows it. */
    public boolean isDataChanged() {
        return false;
    }
}
