/*
 * Searches inside a topic body using a single PlainTopicBodyFragment built from the caller's args
 * with from set to 14. onCreate sets searchType and reads args before super.onCreate, so both
 * exist when the base class builds its content through createContentFragment. Typed text is
 * forwarded to the fragment; back returns the fragment's topic through NoteCache and its flags
 * through the result intent.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.main.mobile.cache.NoteCache;
import app.common.search.base.BaseSearchActivity;
import app.main.mobile.topic.detail.PlainTopicBodyFragment;
import android.support.v4.app.Fragment;

public class TopicBodySearchActivity extends BaseSearchActivity {
    public Bundle searchArguments;
    public PlainTopicBodyFragment searchFragment;

    @Override
    public void onSearchTextChanged(String key) {
        // Text is dropped while no fragment exists or it is finishing.
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(key);
        }
    }

    @Override
    public Fragment createContentFragment() {
        // Built once and reused; the shared args bundle is mutated with from = 14.
        if (searchFragment == null) {
            searchArguments.putInt("from", 14);
            searchFragment = PlainTopicBodyFragment.newInstance(searchArguments);
        }
        return searchFragment;
    }

    /**
     * Each call adds a new fragment over the old one on the back stack, and searchFragment then
     * points at the newest; commitAllowingStateLoss keeps a commit after state save from throwing.
     */
    public void showSearchResult(String key) {
        searchArguments.putInt("from", 14);
        searchArguments.putString("searchContent", key);
        searchFragment = PlainTopicBodyFragment.newInstance(searchArguments);
        getSupportFragmentManager().beginTransaction().
                add(R.id.fragment_search, searchFragment).addToBackStack(TopicBodySearchActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 19;
        searchArguments = getIntent().getBundleExtra("args");
        super.onCreate(savedInstanceState);
    }

    /**
     * After clearing both entries, "topic" is refilled with the fragment's topic for the caller to
     * read.
     */
    @Override
    public void onBackPressed() {
        NoteCache.getInstance().remove("topicBody");
        NoteCache.getInstance().remove("topic");
        if (searchFragment != null) {
            if (!searchFragment.canGoBack()) return;
            Bundle bundle = new Bundle();
            NoteCache.getInstance().put("topic", searchFragment.getTopicForResult());
            bundle.putBoolean("isUpdate", searchFragment.isShowingRepliesOn());
            bundle.putBoolean("isDeleteTopicOnSearch", searchFragment.isReplyModeOn());
            Intent i = new Intent();
            i.putExtra("args", bundle);
            setResult(RESULT_OK, i);
        } else {
            super.onBackPressed();
        }
        finish();
    }
}
