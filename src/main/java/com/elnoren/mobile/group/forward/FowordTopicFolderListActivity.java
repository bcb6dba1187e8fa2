/*
 * Hosts a TopicFolderListFragment built from the intent extras in flContainer. Back presses go to
 * the fragment first and finish the activity only if the fragment does not consume them.
 */
package com.elnoren.mobile.group.forward;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.core.main.group.folder.TopicFolderListFragment;
import app.core.ui.base.BaseActivity;

public class FowordTopicFolderListActivity extends BaseActivity {

    public TopicFolderListFragment folderFragment;

    @Override
    public void onBackPressed() {
        if (folderFragment != null) {
            if (folderFragment.onBackPressed()) {
                return;
            }
        }
        // Calls finish() directly instead of the default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        folderFragment = TopicFolderListFragment.newInstance(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContainer, folderFragment)
                .commit();
    }
}
