/*
 * Holds only the nested tap listener interface, with no state or methods of its own.
 */
package shared.app.main.widget;

import android.view.View;

/**
 * The gestures a photo view reports.
 */
public class PhotoGestures {

    /** Told of a tap on the photo, at x and y as fractions of the view's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
