/*
 * Runs group member searches by showing GroupInfoFragment with the query, the group and the source
 * values from the intent's "args". On finish it returns whether that fragment changed data, along
 * with its group.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicSearchBaseActivity;

import app.topic.editor.GroupInfoFragment;

public class GroupMemberSearchActivity extends TopicSearchBaseActivity {

    public GroupInfoFragment fragment;
    public Group group;
    public int sourceFrom;
    public int sourceType;

    @Override
    public void search(String content) {
        Bundle args = new Bundle();
        args.putInt("from", sourceFrom);
        args.putInt("fromType", sourceType);
        args.putString("searchContent", content);
        args.putParcelable("group", group);
        fragment = GroupInfoFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, fragment)
                .addToBackStack(GroupMemberSearchActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // The result comes from the latest search fragment; with no search done, no result is set.
        if (fragment != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("dataChanged", this.fragment.isDataChanged());
            bundle.putParcelable("group", this.fragment.getGroup());
            data.putExtra("data", bundle);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class creates
        // the screen.
        searchType = 12;
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            group = args.getParcelable("group");
            // "from" defaults to 1 and "fromType" to 0 when absent.
            sourceFrom = args.getInt("from", 1);
            sourceType = args.getInt("fromType", 0);
        }
    }
}
