/*
 * A WebView that records the coordinates of every touch and reports two-finger moves to a
 * NoteDragScroller. It also flags when an ActionMode is active, such as the one text selection
 * starts. startActionMode wraps the caller's callback so that the flag clears when the mode ends.
 * Every other callback call passes through unchanged.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.note.detail.NoteDragScroller;

/**
 * The web view that shows a note's rich text. It keeps where it was last touched, tells whether
 * text is being selected, and hands drags to the note's drag scroller so the list scrolls at its
 * edges.
 */
public class NoteDetailWebView extends WebView {

    /**
     * May be null; touches are then only recorded and handed to the WebView.
     */
    private NoteDragScroller dragHelper;
    /**
     * True from startActionMode until the wrapped mode's onDestroyActionMode. A single flag serves
     * every mode, so when modes overlap, the first one to end clears it.
     */
    private boolean textSelecting;
    /**
     * Holds the X of the most recent touch event in view coordinates, read through getDistance_X;
     * distanceY holds the Y in the same way.
     */
    private float distanceX;
    private float distanceY;

    public NoteDetailWebView(Context context) {
        super(context);
    }

    public NoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoteDragTouchHelper(NoteDragScroller dragHelper) {
        this.dragHelper = dragHelper;
    }

    public boolean isTextSelecting() {
        return textSelecting;
    }

    public float getDistance_X() {
        return distanceX;
    }

    public float getDistance_Y() {
        return distanceY;
    }

    /**
     * Moves the page with scrollTo, which is absolute. scrollContent(0, 0) returns to the top
     * left.
     */
    public void scrollContent(int x, int y) {
        scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded for every action, before the WebView handles the event.
        distanceX = event.getX();
        distanceY = event.getY();
        if (dragHelper != null) {
            // Only moves with two or more pointers report, using the Y of pointers 0 and 1. A
            // one-finger move reports nothing.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
                dragHelper.checkAutoScroll((int) event.getY(0), (int) event.getY(1));
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // When the last finger lifts, it reports 0, 0 instead of real positions.
                // ACTION_POINTER_UP and ACTION_CANCEL report nothing.
                dragHelper.checkAutoScroll(0, 0);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, int type) {
        // Set before the mode exists. It returns to false only through the wrapper's
        // onDestroyActionMode.
        textSelecting = true;
        return super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // onGetContentRect exists only on Callback2. A plain Callback has no version of
                // it, so the wrapper falls back to Callback2's default.
                if (callback instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) callback).onGetContentRect(mode, view, outRect);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared before the caller's callback runs, so isTextSelecting already returns
                // false inside it.
                textSelecting = false;
                callback.onDestroyActionMode(mode);
            }
        }, type);
    }
}
