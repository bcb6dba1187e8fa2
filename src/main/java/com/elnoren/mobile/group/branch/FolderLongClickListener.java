/*
 * Handles long clicks on a folder row by passing the clicked view and its folder to the adapter's
 * listener, which is read at click time, and returns whether that listener consumed the click.
 */
package com.elnoren.mobile.group.branch;

import android.view.View;

import com.elnoren.mobile.group.TopicFolder;

public class FolderLongClickListener implements View.OnLongClickListener {
    private final TopicRootRecycleAdapter adapter;
    private final TopicFolder folder;

    public FolderLongClickListener(TopicRootRecycleAdapter adapter, TopicFolder folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public boolean onLongClick(View v) {
        return adapter.listener.onFolderLongClick(v, folder);
    }
}
