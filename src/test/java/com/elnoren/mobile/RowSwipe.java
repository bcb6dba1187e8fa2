/*
 * Simulates a finger dragging a list row to the left and reads or taps the swipe menu that this
 * opens. open sends a down, move and up gesture to the list, then reads the button texts from the
 * application's latest popup window. tap calls open, checks that the wanted label is there, lets
 * the main looper run past the tap delay, and clicks the button at the same index in that popup.
 */
package com.elnoren.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A finger dragging a list's row to the left, and a tap on a button of the swipe menu that it opens.
 */
public final class RowSwipe {

    private RowSwipe() {
    }

    /** Drags the row at position to the left; the texts of the menu shown, none when it shows none. */
    public static List<String> open(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch starts 10 px inside the row's right edge, at its vertical middle, and moves
        // left by half the row's width over 100 ms. For a row 1080 px wide with its right edge at
        // 1080, that is x 1070 to 530.
        float x = row.getRight() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - row.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
        List<String> texts = new ArrayList<>();
        // When no popup exists or it is not showing, the loop stops before its first pass and the
        // list comes back empty. Every child of the popup is cast to TextView.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int i = 0; menu != null && menu.isShowing() && i < ((ViewGroup) menu.getContentView()).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) menu.getContentView()).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Drags the row at position to the left and taps the menu's button labelled text. */
    public static void tap(RecyclerView list, int position, String text) {
        List<String> shown = open(list, position);
        assertTrue(text + " in the row's swipe menu " + shown, shown.contains(text));
        // The screens ignore a tap within 500 ms of the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The popup is looked up again rather than kept from open, and the index found in shown
        // matches the child index because open read the children in order.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(shown.indexOf(text)).performClick();
    }
}
