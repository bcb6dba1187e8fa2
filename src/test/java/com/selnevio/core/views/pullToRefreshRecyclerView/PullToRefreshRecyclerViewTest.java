/*
 * Drives a pull-to-refresh list through one downward drag inside a bare Robolectric activity and
 * checks that the listener's onRefresh fires exactly once. The view is set as the activity's
 * content so it gets laid out. A listener records each refresh, synthetic touch events are fed in,
 * and the main looper is drained so posted work and the spinner's move can run.
 */
package com.selnevio.core.views.pullToRefreshRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import core.widget.refresh.listener.RefreshListener;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerViewTest {

    @Test
    public void pullingDownTellsTheRefreshListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshRecyclerView list = new PullToRefreshRecyclerView(activity);
        activity.setContentView(list);
        final List<String> told = new ArrayList<>();
        list.setRefreshListListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                told.add("refresh");
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Draining the main looper before any touch lets layout and posted setup finish, so the
        // view has sizes when the drag begins.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // One gesture with a shared down time: down at y=10, moves to 60 and then 400, and up at
        // 400, a pull of 390 pixels downward.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric runs the spinner's move but does not tell the spinner it ended, as drawing would.
        ReflectionHelpers.callInstanceMethod(list.getChildAt(1), "onAnimationEnd");
        assertEquals(1, told.size());
    }
}
