/*
 * Contact search screen for the other readers of a notice: it plugs OtherReadersSearchProvider
 * into ContactSearchActivity, turns searching on and sets searchType to 4 after the base onCreate
 * has run.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import app.main.mobile.notice.search.OtherReadersSearchProvider;
import app.main.mobile.provider.SearchProvider;
import app.main.mobile.search.ContactSearchActivity;

public class NoticeOtherReadersSearchActivity extends ContactSearchActivity {

	@Override
	public SearchProvider createSearchProvider() {
		return new OtherReadersSearchProvider();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSearchEnabled(true);
		searchType = 4;
	}
}
