/*
 * Hosts three tab fragments (home feed, messages, me) under a RadioGroup and keeps exactly one of
 * them visible. A check on the group calls showTab, which adds the chosen fragment on first use
 * under a tag equal to its radio id and hides the rest, so fragments stay alive across switches.
 * Intents, at creation or when the running activity is reused, can select the home or me tab
 * through boolean extras.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.fanzhou.widget.FragmentTabHost;

import app.chat.input.ChatPanelFragment;
import app.home.mainpage.ui.HomePageFragment;
import app.mine.center.PersonCenterFragment;

/**
 * The app's start: the tab screen with the home feed, messages and me.
 * Other screens come back here with "switchToHomeTab" or "switchToMineTab".
 */
public class MainTabActivity extends AppCompatActivity {
    /**
     * The radio ids double as fragment tags and set the order of the loop in showTab.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_message, R.id.tab_mine};

    private RadioGroup tabBar;
    /**
     * The radio id of the visible tab; it starts at 0, which no resource id is, so the first check
     * always goes through.
     */
    private int shownTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabBar = findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        // Home is checked only on a fresh start; on a restore the tagged fragments are found again
        // through the fragment manager.
        if (savedInstanceState == null) {
            tabBar.check(R.id.tab_home);
        }
        // Runs after the default check, so an extra can replace home at launch.
        switchTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for any later read.
        setIntent(intent);
        switchTab(intent);
    }

    private void switchTab(Intent intent) {
        if (intent.getBooleanExtra("switchToHomeTab", false)) {
            tabBar.check(R.id.tab_home);
        } else if (intent.getBooleanExtra("switchToMineTab", false)) {
            tabBar.check(R.id.tab_mine);
        }
    }

    /** Shows the tab's fragment, creating it the first time, and hides the others. */
    private void showTab(int tab) {
        // RadioGroup.check tells its listener more than once for one change.
        if (tab == shownTab) {
            return;
        }
        shownTab = tab;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int id : TABS) {
            // The tag is the radio id as text, the same tag given when the fragment was added.
            Fragment fragment = manager.findFragmentByTag(String.valueOf(id));
            if (id != tab) {
                if (fragment != null) {
                    transaction.hide(fragment);
                    // Fragments that implement the listener are told when they lose visibility.
                    if (fragment instanceof FragmentTabHost.OnTabVisibilityListener) {
                        ((FragmentTabHost.OnTabVisibilityListener) fragment).onTabHidden();
                    }
                }
            } else if (fragment == null) {
                // First visit: the fragment is created and added under its tag, so it needs no
                // show call.
                transaction.add(R.id.tab_content, createTabFragment(id), String.valueOf(id));
            } else {
                transaction.show(fragment);
                if (fragment instanceof FragmentTabHost.OnTabVisibilityListener) {
                    ((FragmentTabHost.OnTabVisibilityListener) fragment).onTabShown();
                }
            }
        }
        // Commits synchronously, so the next findFragmentByTag already sees an added fragment;
        // allowing state loss keeps a switch made after the state is saved from throwing.
        transaction.commitNowAllowingStateLoss();
    }

    /** The fragment of each tab: the home feed, messages and me. */
    private Fragment createTabFragment(int tab) {
        if (tab == R.id.tab_home) return new HomePageFragment();
        if (tab == R.id.tab_message) return new ChatPanelFragment();
        // Any id other than home and message yields the me fragment.
        return new PersonCenterFragment();
    }
}
