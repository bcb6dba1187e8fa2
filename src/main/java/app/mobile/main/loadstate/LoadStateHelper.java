/*
 * Creates a LoadStateFragment and, when the owner implements LoadStateListener, wires the owner as
 * its reload listener. It then places the fragment in the given container at once.
 */
package app.mobile.main.loadstate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Puts a load-state view (loading, or an error to tap for a reload) over a screen's content.
 */
public class LoadStateHelper {

    /** Told when the user taps the error to load again. */
    public interface LoadStateListener {
        void onReload();
    }

    /**
     * Shows a LoadStateFragment, loading, in the container; owner is told of reloads when it is a
     * LoadStateListener.
     */
    public static Fragment attach(Fragment owner, FragmentManager fragmentManager, int containerId) {
        LoadStateFragment fragment = new LoadStateFragment();
        if (owner instanceof LoadStateListener) {
            fragment.setListener((LoadStateListener) owner);
        }
        // The transaction runs synchronously and goes ahead even after the host saved its state,
        // so the fragment is in place when attach returns.
        fragmentManager.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
        return fragment;
    }
}
