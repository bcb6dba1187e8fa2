/*
 * Hosts MyCourseFragment, which shows the course list to be ordered, in the container of a shared
 * one-fragment layout.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import core.app.net.course.MyCourseFragment;

/**
 * The user's course list, to put in order.
 */
public class CourseListEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            Fragment list = MyCourseFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, list).commit();
        }
    }
}
