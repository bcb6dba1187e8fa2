/*
 * Makes a search screen abstract. The keyboard's search key reaches onSearch, which passes any
 * non-empty keyword to the subclass's search.
 */
package com.elnoren.mobile.group;

import app.common.search.base.BaseSearchActivity;

/**
 * A search screen of a group: the keyboard's search key hands the words to search.
 */
public abstract class TopicSearchBaseActivity extends BaseSearchActivity {

    /** Shows what content finds. */
    public abstract void search(String content);

    @Override
    public void onSearch(String keyword) {
        // An empty keyword "" never reaches search. A keyword of one space " " is not empty, so it
        // is passed on.
        if (!keyword.isEmpty()) {
            search(keyword);
        }
    }
}
