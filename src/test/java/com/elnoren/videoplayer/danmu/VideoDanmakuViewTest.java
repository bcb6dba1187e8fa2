/*
 * Checks how the danmaku view routes taps. A danmaku with a fixed box is put straight into the
 * visible set, and a listener records which callback fires. Two ACTION_DOWN events follow, one
 * just outside the box and one far from it. They must reach the danmaku callback and then the view
 * callback, in that order.
 */
package com.elnoren.videoplayer.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

@RunWith(RobolectricTestRunner.class)
public class VideoDanmakuViewTest {

    @Test
    public void tapNearDanmakuGoesToItsListenerAndTapElsewhereToTheView() {
        VideoDanmakuView view = new VideoDanmakuView(RuntimeEnvironment.getApplication());
        BaseDanmaku danmaku = new BaseDanmaku();
        danmaku.left = 100;
        danmaku.top = 50;
        danmaku.right = 200;
        danmaku.bottom = 70;
        // The box spans x 100 to 200 and y 50 to 70; adding it to the visible set makes it
        // hit-testable without any drawing or timing.
        view.getCurrentVisibleDanmakus().addItem(danmaku);
        final List<String> calls = new ArrayList<>();
        view.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                calls.add("danmaku");
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                calls.add("long");
                return true;
            }

            @Override
            public boolean onViewClick(IDanmakuView v) {
                calls.add("view");
                return true;
            }
        });

        // The tap at (90, 45) is 10 px left of and 5 px above the box, yet it still reaches
        // onDanmakuClick; onTouchEvent returns false for it.
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 45, 0)));
        // At (400, 300), far from every danmaku, the tap falls through to onViewClick.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));

        // The order of the two entries shows each tap was routed once, and that the long-click
        // callback never fired.
        assertEquals("[danmaku, view]", calls.toString());
    }
}
