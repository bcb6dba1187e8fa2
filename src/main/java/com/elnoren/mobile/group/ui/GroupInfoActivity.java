/*
 * Hosts GroupInfoFragment, built from the "args" bundle of the launching intent, and on back
 * returns the fragment's current group to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import app.topic.editor.GroupInfoFragment;

public class GroupInfoActivity extends BaseActivity {

    public GroupInfoFragment fragment;

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", fragment.getGroup());
            data.putExtra("data", bundle);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Bundle args = getIntent().getBundleExtra("args");
        fragment = GroupInfoFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();

    }
}
