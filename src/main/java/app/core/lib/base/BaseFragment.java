/*
 * Every fragment returns true unless a subclass overrides onBackPressed to handle the press
 * itself.
 */
package app.core.lib.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain screens' fragments.
 */
public class BaseFragment extends Fragment {

    /** Told of a back press on its screen; false keeps the screen open. */
    public boolean onBackPressed() {
        return true;
    }
}
