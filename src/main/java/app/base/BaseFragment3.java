package app.base;

import com.fanzhou.widget.FragmentTabHost;

/**
 * Base of a tab's fragment: told through {@link #onSwitchTab} each time its tab is shown again.
 */
public class BaseFragment3 extends BaseFragment2 implements FragmentTabHost.OnTabVisibilityListener {

    /** Called when the user switches back to this fragment's tab. */
    public void onSwitchTab(boolean isSwitch) {
    }

    @Override
    public void onTabShown() {
        onSwitchTab(true);
    }

    @Override
    public void onTabHidden() {
    }
}
