/*
 * Titles the screen with the group's name and puts a ResourceTopicListFragment in flContainer,
 * giving it every intent extra plus the group again under "group".
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;

import app.core.ui.base.BaseActivity;

/**
 * The topics in a folder (extra "folder") of a group (extra "groupInfo"), listed as the group's
 * topic list lists them; a tap opens the topic.
 */
public class TopicListInFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Group group = getIntent().getParcelableExtra("groupInfo");
        setTitle(group.getName());
        setContentView(R.layout.activity_topic_list);
        Bundle args = getIntent().getExtras();
        args.putParcelable("group", group);
        // replace rather than add, so that a recreated screen still ends up with one list in the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, ResourceTopicListFragment.newInstance(args)).commit();
    }
}
