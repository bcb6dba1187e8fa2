/*
 * Keeps one static count down on the main Handler. show replaces any running tick; hide cancels it
 * and empties the listener list. Because the state is static, only one count down exists at a time
 * across all views.
 */
package base.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import base.lib.editor.timer.CountTimerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The count down shown before a recording starts: show counts 3, 2, 1 on a view, one a second,
 * and hides it; hiding it ends the count at once. Either way the listeners added are told once.
 */
public class ViewUtils {

    private static final int COUNT_FROM = 3;
    private static final List<CountTimerListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable tick;

    /** Shows view and counts down on it (when it is a TextView). */
    public static void show(final View view) {
        // Cancels an earlier count down so two ticks never run at once. Listeners added for that
        // count down stay registered for this one.
        handler.removeCallbacks(tick);
        view.setVisibility(View.VISIBLE);
        tick = new Runnable() {
            // Counts 3, 2, 1 and hides on the fourth tick: the view shows 3 at once, 2 after 1 s,
            // 1 after 2 s, and is hidden after 3 s.
            int count = COUNT_FROM;

            @Override
            public void run() {
                if (count == 0) {
                    hide(view);
                    return;
                }
                if (view instanceof TextView) {
                    ((TextView) view).setText(String.valueOf(count));
                }
                count--;
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick runs at once on the caller's thread, so 3 appears without delay.
        tick.run();
    }

    /** Hides view, ends a running count down and tells the listeners. */
    public static void hide(View view) {
        handler.removeCallbacks(tick);
        tick = null;
        view.setVisibility(View.GONE);
        // The list is copied and cleared before the calls. A listener added during a callback
        // therefore waits for the next count down and doesn't join this loop.
        List<CountTimerListener> finished = new ArrayList<>(listeners);
        listeners.clear();
        for (CountTimerListener listener : finished) {
            listener.onFinish();
        }
    }

    /** Adds a listener that is told when the next count down ends. */
    public static void addListener(CountTimerListener listener) {
        listeners.add(listener);
    }
}
