/*
 * Feeds every touch to a GestureDetector whose listener claims each gesture. Confirmed single taps
 * are reported as fractions of the view's size, and double taps toggle a 2x zoom by scaling the
 * view itself around the tap point.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import shared.app.main.widget.PhotoGestures;

/**
 * A photo that zooms to twice its size on a double tap (and back on the next), and reports single
 * taps to its tap listener.
 */
public class PhotoView extends ImageView {

    private PhotoGestures.OnPhotoTapListener photoTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down claims the gesture, which lets the detector receive the
                // rest of it.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps arrive only after the double-tap wait, so a double tap never also
                // reports a single tap. Coordinates are divided by the view size: a tap at x 150
                // in a 300 px wide view reports 0.5.
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale above 1 goes back to 1 and anything else goes to 2, so double taps
                // alternate between the two sizes.
                float scale = getScaleX() > 1f ? 1f : 2f;
                setPivotX(e.getX());
                setPivotY(e.getY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoGestures.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result comes first; the ImageView's own handling runs only when the
        // detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
