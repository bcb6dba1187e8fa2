/*
 * Turns GestureDetector's single-tap-up into one abstract onTap method for subclasses.
 */
package base.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that reports single taps through {@link #onTap}.
 */
public abstract class TapListener extends GestureDetector.SimpleOnGestureListener {
    public final Context context;

    public TapListener(Context context) {
        this.context = context;
    }

    public abstract void onTap();

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTap();
        // Returns false, so the detector reports the event as not consumed.
        return false;
    }
}
