/*
 * Lists group names in a plain ListActivity. It shows the manager's current groups at once, asks
 * GroupManager to refresh and redraws when the answer arrives. In choose mode, a tap hands the
 * tapped group on and closes the screen.
 */
package com.elnoren.mobile.group.branch;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.study.main.group.select.PhotoDirectory;

/**
 * The user's groups by name. Opened to choose ("choose"), a tap hands the group to the chooser's
 * callback and closes the list.
 */
public class GroupListActivity extends ListActivity {
    /**
     * Kept in the same order as the adapter's names, so a tap's position indexes this list
     * directly.
     */
    private final List<Group> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title extra is optional; without it the activity keeps its default title.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        final GroupManager manager = GroupManager.getInstance(this);
        // Draws whatever is already loaded first, so the list is not blank while the refresh runs;
        // the callback then redraws with the new list.
        show(manager.getGroups());
        manager.load(this, GroupManager.LoadMode.REFRESH, new Runnable() {
            @Override
            public void run() {
                show(manager.getGroups());
            }
        });
    }

    private void show(List<Group> list) {
        groups.clear();
        groups.addAll(list);
        List<String> names = new ArrayList<>();
        for (Group group : groups) {
            names.add(group.getName());
        }
        // A new adapter is set on every call instead of updating the old one.
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Without the choose extra, taps do nothing.
        if (getIntent().getBooleanExtra("choose", false)) {
            // Delivers a one-element ArrayList holding just the tapped group, then finishes.
            PhotoDirectory.getInstance().deliver(new ArrayList<>(Collections.singletonList(groups.get(position))));
            finish();
        }
    }
}
