package app.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a support fragment that its host activity asks first when back is
 * pressed.
 */
public class BaseFragment2 extends Fragment {

    /** Returns true when the fragment consumed the back press; the host then does nothing more. */
    public boolean onBackPressed() {
        return false;
    }

    private final Handler weakHandler = new Handler(Looper.getMainLooper());

    /** A main-thread handler for the fragment's posted work. */
    public Handler getWeakHandler() {
        return weakHandler;
    }

    /** True once the fragment is no longer attached or its activity is going away. */
    public boolean isFinishing() {
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }
}
