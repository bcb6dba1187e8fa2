/*
 * Hosts a TopicBodyFragment as the search result screen of SearchHostActivity. onCreate marks the
 * args bundle with from = 14 and merges it into the intent extras before super.onCreate. The last
 * fragment created is what onBackPressed reads to return the topic through NoteCache and flags
 * through the result.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import app.main.mobile.cache.NoteCache;
import app.topic.editor.TopicBodyFragment;
import app.main.mobile.base.SearchHostActivity;
import app.main.mobile.search.SearchResultFragment;

public class TopicBodySearchActivityNew extends SearchHostActivity {
	public Bundle arguments;
	public TopicBodyFragment fragment;

	@Override
	public SearchResultFragment createResultFragment() {
		// Returns a new fragment each time and keeps it in the fragment field, so onBackPressed
		// can read it.
		fragment = new TopicBodyFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		searchType = 19;
		Bundle args = getIntent().getBundleExtra("args");
		// Requires the args extra; its keys, with from set, are copied to the top level of the
		// intent extras so the base class can read them there.
		args.putInt("from", 14);
		getIntent().putExtras(args);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Cleared first, then "topic" is refilled from the fragment for the caller.
		NoteCache.getInstance().remove("topicBody");
		NoteCache.getInstance().remove("topic");
		if (fragment != null) {
			if (!fragment.canGoBack())
				return;
			Bundle bundle = new Bundle();
			NoteCache.getInstance().put("topic", fragment.getTopicForResult());
			bundle.putBoolean("isUpdate", fragment.isShowingRepliesOn());
			bundle.putBoolean("isDeleteTopicOnSearch", fragment.isReplyModeOn());
			Intent i = new Intent();
			i.putExtra("args", bundle);
			setResult(RESULT_OK, i);
		} else {
			super.onBackPressed();
		}
		finish();
	}

}
