/*
 * Tab fragment whose view is only a FrameLayout with a fixed id. Child fragments are added into it
 * through the child fragment manager, so they and their back stack stay inside this tab.
 */
package app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * Base of a main tab's fragment: an empty frame that holds the child fragments the tab adds.
 */
public class BaseTabFragment extends BaseFragment2 {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The id must be set, because the child transactions look up their container as
        // R.id.tab_fragment_container inside this fragment's view.
        frame.setId(R.id.tab_fragment_container);
        return frame;
    }

    /**
     * Puts the child fragment into the tab's frame under the tag, replacing what stood there when
     * replace is set, and on the back stack when addToBackStack is set.
     */
    public void addFragment(Fragment fragment, String tag, boolean replace, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (replace) {
            transaction.replace(R.id.tab_fragment_container, fragment, tag);
        } else {
            transaction.add(R.id.tab_fragment_container, fragment, tag);
        }
        if (addToBackStack) {
            // The tag doubles as the back-stack entry's name, so that entry can be popped by tag.
            transaction.addToBackStack(tag);
        }
        // Commits even after the state was saved, which avoids an IllegalStateException but can
        // lose the transaction if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
