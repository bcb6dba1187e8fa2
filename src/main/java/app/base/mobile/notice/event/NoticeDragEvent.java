/*
 * Immutable carrier of a drag start: the activity, the receiver view being dragged and the point.
 * Nothing is converted or checked, so dragX and dragY are in whatever coordinates the poster
 * measured. The event holds the activity for as long as it lives.
 */
package app.base.mobile.notice.event;

import android.app.Activity;
import android.view.View;

/**
 * Posted when a receiver view starts being dragged in a screen, at the given point.
 */
public class NoticeDragEvent {
    private final Activity activity;
    private final View dragView;
    private final int dragX;
    private final int dragY;

    public NoticeDragEvent(Activity activity, View dragView, int dragX, int dragY) {
        this.activity = activity;
        this.dragView = dragView;
        this.dragX = dragX;
        this.dragY = dragY;
    }

    public Activity getActivity() {
        return activity;
    }

    public View getDragView() {
        return dragView;
    }

    public int getDragX() {
        return dragX;
    }

    public int getDragY() {
        return dragY;
    }
}
