/*
 * Base fragment that keeps its host activity from attach and answers back presses for the host. It
 * also tells from the window's visible frame whether the soft keyboard is showing, and owns a
 * main-thread handler. The host calls onBackPressed first and acts itself only when it returns
 * false.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments: a support fragment that its host activity asks first when back is
 * pressed.
 */
public class BaseFragment2 extends Fragment {

    /** The host activity, from when the fragment is attached. */
    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is not cleared on detach; isFinishing checks the current attachment instead.
        activity = getActivity();
    }

    /** Whether the fragment's screen may go back now. */
    public boolean canGoBack() {
        return true;
    }

    /** Whether the soft keyboard covers part of the host window now. */
    public boolean isKeyboardShowing() {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The keyboard counts as showing when more than a quarter of the decor view's height lies
        // below the visible frame. Example: height 2000 with visible bottom 1200 gives 800 > 500,
        // true; with visible bottom 1900 it gives 100, false.
        return root.getHeight() - visible.bottom > root.getHeight() / 4;
    }

    /** Returns true when the fragment consumed the back press; the host then does nothing more. */
    public boolean onBackPressed() {
        return false;
    }

    /** The host screen shows this page's detail again. */
    public void onResumeDetail() {
    }

    /**
     * One handler per fragment on the main looper. Posted work is not removed when the fragment
     * goes away, so it can run after detach.
     */
    private final Handler weakHandler = new Handler(Looper.getMainLooper());

    /** A main-thread handler for the fragment's posted work. */
    public Handler getWeakHandler() {
        return weakHandler;
    }

    /** True once the fragment is no longer attached or its activity is going away. */
    public boolean isFinishing() {
        // Covers both a detached fragment and an attached one whose activity is finishing.
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }
}
