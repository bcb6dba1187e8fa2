/*
 * Searches another user's subscriptions, switching the search container between the base class's
 * history fragment and a SubscriptionSearchFragment. The uid and puid from the "args" bundle are
 * passed to the subscription fragment, which is created on the first search and then reused. On
 * finish, the fragment's data-change record is returned as the activity result.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import core.app.main.resource.widget.SubscriptionSearchFragment;
import app.common.search.base.BaseSearchActivity;
import app.common.util.StringUtils2;

public class SearchHisSubscripeActivity extends BaseSearchActivity {

    private SubscriptionSearchFragment subscribeFragment;
    private String uid;
    private String puid;
    private String lastKeyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 23;
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            uid = args.getString("uid");
            puid = args.getString("puid");
        }
    }

    @Override
    public void onSearch(String keyword) {
        // Created once and kept, so its data-change record survives switching back to history.
        if (subscribeFragment == null) {
            Bundle args = new Bundle();
            args.putString("uid", uid);
            args.putString("puid", puid);
            subscribeFragment = SubscriptionSearchFragment.newInstance(args);
        }

        // A blank keyword shows history; the keyword is still handed to the subscription fragment
        // and its search started below.
        if (StringUtils2.isBlank(keyword)) {
            if (!historyFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, historyFragment).commit();
            }
        } else {
            if (!subscribeFragment.isAdded()) {
                // Cleared only when the fragment is swapped back in, so results from an earlier
                // keyword are not shown first.
                subscribeFragment.clearData();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, subscribeFragment).commit();
            }
        }
        subscribeFragment.setKeyword(keyword);
        subscribeFragment.startSearch();
    }

    @Override
    public void finish() {
        // When no search ever ran, no result is set here and the caller gets whatever the base
        // class leaves.
        if (subscribeFragment != null) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("dataChange", subscribeFragment.getDataChange());
            intent.putExtra("args", args);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
