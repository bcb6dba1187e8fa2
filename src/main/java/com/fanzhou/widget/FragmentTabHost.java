/*
 * Only a holder for the nested listener interface, with no state or behaviour of its own; tab
 * fragments implement its two methods.
 */
package com.fanzhou.widget;

/**
 * Holds the listener that a tab's fragment implements to hear when its tab is shown or hidden;
 * the tabs themselves are switched by MainTabActivity.
 */
public class FragmentTabHost {

    /** A tab fragment that wants to know when its tab comes into view or goes out of it. */
    public interface OnTabVisibilityListener {
        void onTabShown();

        void onTabHidden();
    }
}
