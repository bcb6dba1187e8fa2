/*
 * Hosts a ConversationListFragment inside a tab and passes tab visibility changes on to it. The
 * list is created and added in onActivityCreated; onTabShown and onTabHidden reach it only once it
 * is added.
 */
package app.chat.input;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fanzhou.widget.FragmentTabHost;

import app.base.BaseTabFragment;

public class ChatPanelFragment extends BaseTabFragment implements FragmentTabHost.OnTabVisibilityListener {
    public ConversationListFragment listFragment;

    @Override
    public void onTabShown() {
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.setTabVisible(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new list fragment is built each time this fragment's activity is created.
        listFragment = ConversationListFragment.newInstance(null);
        addFragment(listFragment, ConversationListFragment.class.getName(), true, false);
    }

    @Override
    public void onTabHidden() {
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.setTabVisible(false);
        }
    }
}
