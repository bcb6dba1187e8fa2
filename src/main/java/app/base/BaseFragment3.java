/*
 * Base of tab fragments: the tab host's shown event becomes onSwitchTab(true), and the hidden
 * event does nothing. getListHost reaches the host only when the activity implements ListHost.
 */
package app.base;

import com.app.main.cloud.list.ListHost;
import com.fanzhou.widget.FragmentTabHost;

/**
 * Base of a tab's fragment: told through {@link #onSwitchTab} each time its tab is shown again.
 */
public class BaseFragment3 extends BaseFragment2 implements FragmentTabHost.OnTabVisibilityListener {

    /** Called when the user switches back to this fragment's tab. */
    public void onSwitchTab(boolean isSwitch) {
    }

    /** The screen's stack of lists, when the screen holds one; else null. */
    public ListHost getListHost() {
        // Also null before attach, when getActivity is null.
        return getActivity() instanceof ListHost ? (ListHost) getActivity() : null;
    }

    @Override
    public void onTabShown() {
        onSwitchTab(true);
    }

    @Override
    public void onTabHidden() {
    }
}
