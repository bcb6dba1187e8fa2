/*
 * Lets a view be dragged across the scrolling form. startDrag stores the view and its start point
 * in the content. From then on every touch event is kept from the children and turned into an
 * offset from the first event's raw screen position, and dispatchDraw paints the view shifted by
 * that offset on top of the content. Lifting the finger ends the drag and reports the raw screen
 * point to the DropListener; a cancel ends it without a report.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scrolled notice form. While a receiver is dragged it draws the dragged view under the finger
 * and tells its drop listener where, on the screen, the finger was lifted.
 */
public class NoticeScrollView extends ScrollView {
    private DropListener dropListener;
    /**
     * Non-null only while a drag is running; it puts dispatchTouchEvent into drag mode and makes
     * dispatchDraw paint the overlay.
     */
    private View dragView;
    private Point dragPoint;
    private float downX;
    private float downY;
    private float offsetX;
    private float offsetY;

    public interface DropListener {
        void onDrop(int x, int y);
    }

    public NoticeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /** Starts dragging the view, drawn from the point in the scrolled content. */
    public void startDrag(View view, Point point) {
        dragView = view;
        dragPoint = point;
        // NaN marks that the first touch event of this drag has not been seen yet, so
        // dispatchTouchEvent takes that event's raw position as the origin.
        downX = Float.NaN;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragView == null) {
            return super.dispatchTouchEvent(event);
        }
        if (Float.isNaN(downX)) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        // Offsets are in raw screen pixels. For example, a start at (300, 800) and a finger now at
        // (340, 760) give an offset of (40, -40), which is added to dragPoint when drawing.
        offsetX = event.getRawX() - downX;
        offsetY = event.getRawY() - downY;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clearing dragView before the last invalidate makes the next draw leave out the
            // overlay and sends later touches back to the children.
            dragView = null;
            if (action == MotionEvent.ACTION_UP && dropListener != null) {
                dropListener.onDrop((int) event.getRawX(), (int) event.getRawY());
            }
        }
        invalidate();
        // During a drag every event is consumed here and never reaches the scroll view or its
        // children, so the form does not scroll while dragging.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children so it sits above them; save and restore keep the
        // translation from reaching later drawing.
        super.dispatchDraw(canvas);
        if (dragView != null) {
            canvas.save();
            canvas.translate(dragPoint.x + offsetX, dragPoint.y + offsetY);
            dragView.draw(canvas);
            canvas.restore();
        }
    }
}
