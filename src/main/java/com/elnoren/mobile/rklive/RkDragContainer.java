/*
 * Small floating window that takes every touch inside it. A press records the finger's offset from
 * the window's corner. Moves shift the window only after they pass the system touch slop, and
 * always within the bounds from setDragBounds. Release reports a tap to the listener when no drag
 * took place. Content goes in the inner frame from getContentView, which setLiveFinished hides.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The small window of the live class (the video, or the document when swapped): the viewer
 * drags it within its bounds, and a tap without a drag goes to the listener.
 */
public class RkDragContainer extends FrameLayout {

    /** Told of a tap on the window. */
    public interface DragListener {
        void onContainerClick();
    }

    private final FrameLayout contentView;
    private final int touchSlop;
    private DragListener dragListener;
    /**
     * Drag bounds in parent coordinates. They are 0 until setDragBounds runs, so a drag before
     * that pins the window at (0, 0).
     */
    private int right;
    private int bottom;
    private int left;
    private int top;
    private float downX;
    private float downY;
    private boolean dragging;

    public RkDragContainer(Context context) {
        this(context, null);
    }

    public RkDragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new FrameLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view that holds the window's content. */
    public FrameLayout getContentView() {
        return contentView;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /** The window's left edge stays between left and right, its top between top and bottom. */
    public void setDragBounds(int right, int bottom, int left, int top) {
        this.right = right;
        this.bottom = bottom;
        this.left = left;
        this.top = top;
        // Re-clamps the current position at once, so a window left outside the new bounds snaps
        // inside them.
        moveTo(getX(), getY());
    }

    /** A finished live has no picture left: the content is hidden. */
    public void setLiveFinished(boolean finished) {
        contentView.setVisibility(finished ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch is intercepted, so child views never get one and the whole window drags or
        // taps as a unit.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Offset of the finger from the window's top-left corner, kept so the window does
                // not jump under the finger when a drag starts.
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                // Once either axis moves past touchSlop, dragging stays true for the rest of the
                // gesture, so later small moves follow the finger. For example, with a slop of 8,
                // a 5 px move does nothing and a 10 px move starts the drag.
                if (dragging || Math.abs(x - getX()) > touchSlop || Math.abs(y - getY()) > touchSlop) {
                    dragging = true;
                    moveTo(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release after any drag is not a tap.
                if (!dragging && dragListener != null) {
                    dragListener.onContainerClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x, float y) {
        // Taking the min and max of each pair lets the bounds come in either order. For example,
        // with left 300, right 20 and x 500, the window goes to 300; with x -10 it goes to 20.
        setX(Math.max(Math.min(left, right), Math.min(x, Math.max(left, right))));
        setY(Math.max(Math.min(top, bottom), Math.min(y, Math.max(top, bottom))));
    }
}
