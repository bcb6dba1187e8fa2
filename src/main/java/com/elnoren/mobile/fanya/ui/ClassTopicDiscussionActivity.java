/*
 * Forwards straight to the topic folder screen of a class's board, built from the "course" and
 * "curClazz" extras, and closes itself so Back skips it.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.Collections;

import app.core.ui.base.BaseActivity;
import app.main.mobile.topic.folder.FolderNavigator;

/**
 * The topic discussion of a class ("curClazz") of a course ("course"): the topics of the class's
 * board, where its topics are also posted.
 */
public class ClassTopicDiscussionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        Clazz clazz = getIntent().getParcelableExtra("curClazz");
        // The class's bbsid names the board, and a one-element list holding only this class is
        // passed as the class list.
        startActivity(FolderNavigator.buildIntent(this, null, clazz.bbsid, null, course, 1, 0, Collections.singletonList(clazz)));
        finish();
    }
}
