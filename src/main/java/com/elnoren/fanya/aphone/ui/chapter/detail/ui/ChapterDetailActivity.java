/*
 * Opens a course chapter's page in the web viewer, building its url from the courseId and
 * knowledgeId extras.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.net.ApiUrls;

/**
 * A chapter of a course: shows the page of the chapter "knowledgeId" of the course "courseId".
 */
public class ChapterDetailActivity extends WebAppViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The url is put into the intent before super.onCreate, so it is already there when the
        // viewer's own onCreate runs.
        getIntent().putExtra("url", ApiUrls.getChapterDetailUrl(getIntent().getStringExtra("courseId"),
                getIntent().getStringExtra("knowledgeId")));
        super.onCreate(savedInstanceState);
    }
}
