/*
 * Builds its screen in code: a title above a list of group names. It first shows the groups
 * GroupManager already holds, then asks the manager to refresh and shows the new list when the
 * callback runs. show rebuilds the groups list and the adapter's names together, so a row's
 * position picks its Group for FolderNavigator.
 */
package com.elnoren.mobile.group;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupManager;

import java.util.ArrayList;
import java.util.List;

import app.main.mobile.topic.folder.FolderNavigator;

/**
 * The user's groups, as GroupManager loads them; a tap opens the group's topics.
 */
public class HomeGroupContainerActivity extends AppCompatActivity {
    /**
     * Kept in the same order as the adapter's rows by show, so a clicked position indexes straight
     * into it.
     */
    private final List<Group> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.mine_group);
        root.addView(title);
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> FolderNavigator.open(this, groups.get(position)));
        // A height of 0 with a weight of 1 makes the list fill all the space below the title.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        final GroupManager manager = GroupManager.getInstance(this);
        // Shows the groups already held at once, so the screen has content while the refresh is
        // running.
        show(manager.getGroups());
        manager.load(this, GroupManager.LoadMode.REFRESH, () -> show(manager.getGroups()));
    }

    private void show(List<Group> list) {
        // Both lists are cleared before refilling, so each call replaces the rows rather than
        // adding to them.
        groups.clear();
        groups.addAll(list);
        adapter.clear();
        for (Group group : list) {
            adapter.add(group.getName());
        }
    }
}
