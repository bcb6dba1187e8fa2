/*
 * Hosts the editor fragment in the content view: Fragment.instantiate creates it by class name,
 * and it is given the "args" bundle.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The topic editor screen: shows the topic editor fragment with the intent's "args" bundle as its
 * arguments. The fragment is named rather than linked, so that the screens that open the editor
 * build without it.
 */
public class TopicEditorActivity extends FragmentActivity {
    public static final String EDITOR = "app.topic.editor.TopicEditorFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second editor.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, EDITOR, getIntent().getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
