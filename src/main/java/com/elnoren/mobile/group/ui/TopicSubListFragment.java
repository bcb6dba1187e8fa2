/*
 * Takes all of its listing from ResourceTopicListFragment; only its own factory differs.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.group.branch.ResourceTopicListFragment;

/**
 * The topics of a group that has no recommended resources, listed as the resource list lists
 * them.
 */
public class TopicSubListFragment extends ResourceTopicListFragment {

    /**
     * args become the fragment's arguments, which the framework keeps across recreation.
     */
    public static TopicSubListFragment newInstance(Bundle args) {
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
