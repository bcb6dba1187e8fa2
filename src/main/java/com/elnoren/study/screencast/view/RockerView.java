/*
 * Turns touches into a stream of direction changes. A press starts a gesture, each event is
 * classified against the view's centre, and only a change from the last direction reaches the
 * listener. Lifting or cancelling ends the gesture. Without a listener the view handles touches as
 * a plain View.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: while it is pressed it tells its listener the direction of the finger from its
 * centre (the centre itself near the middle).
 */
public class RockerView extends View {
    private OnShakeListener listener;
    private Direction last;

    /** How many directions are told apart; the joystick reports the four main ones and the centre. */
    public enum DirectionMode {
        DIRECTION_8
    }

    public enum Direction {
        DIRECTION_UP, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void onDirection(Direction direction);

        void onFinish();
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Forgetting the last direction makes sure the first position of each press is always
            // reported.
            last = null;
            listener.onStart();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            listener.onFinish();
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        Direction direction;
        // The dead zone's radius is min(width, height)/6, which is 50 px in a 300×300 view. A
        // touch at (180, 140) is about 32 px from the centre and counts as centre. A touch at
        // (210, 150) is 60 px to the right and counts as RIGHT.
        if (Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 6f) {
            direction = Direction.DIRECTION_CENTER;
        } else if (Math.abs(dx) > Math.abs(dy)) {
            direction = dx > 0 ? Direction.DIRECTION_RIGHT : Direction.DIRECTION_LEFT;
        } else {
            direction = dy > 0 ? Direction.DIRECTION_DOWN : Direction.DIRECTION_UP;
        }
        if (direction != last) {
            last = direction;
            listener.onDirection(direction);
        }
        return true;
    }
}
