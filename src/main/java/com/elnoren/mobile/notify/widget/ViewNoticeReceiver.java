/*
 * Stacks the to line, a one-pixel divider and the cc line vertically, and carries out a drag
 * between the two lines once the drop position is known. getDragPoint turns a screen point into
 * coordinates in this view's parent. onDrop picks the source line from where the drag began, takes
 * the chip's person or class out of that line's selection lists, adds it to the other line's lists
 * and redraws both.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * The receivers of a notice: the "to" line, a divider and the "cc" line. A receiver dragged from
 * one line and dropped on the other moves there.
 */
public class ViewNoticeReceiver extends LinearLayout {
    public final WordWrapViewReceiver toReceiver;
    public final View divider;
    public final WordWrapViewReceiver duplicateReceiver;

    public ViewNoticeReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toReceiver = new WordWrapViewReceiver(context);
        divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        duplicateReceiver = new WordWrapViewReceiver(context);
        addView(toReceiver);
        // The divider spans the full width at a height of 1 pixel.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(duplicateReceiver);
    }

    /** Where the point on the screen lies in the scrolled content that holds this view. */
    public Point getDragPoint(int screenX, int screenY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Example: with this view at screen (0, 500) and at left 0, top 1200 in its parent, the
        // screen point (80, 520) maps to (80, 1220).
        return new Point(screenX - location[0] + getLeft(), screenY - location[1] + getTop());
    }

    /**
     * Moves the receiver whose chip was at (fromX, fromY) to the line under (x, y), all on the
     * screen; a drop on its own line or beside the lines changes nothing.
     */
    public void onDrop(int x, int y, int fromX, int fromY) {
        // Any start point outside the to line counts as the cc line; receiverAt then returns null
        // when no chip lies there, which ends the drop.
        WordWrapViewReceiver from = toReceiver.contains(fromX, fromY) ? toReceiver : duplicateReceiver;
        WordWrapViewReceiver to = from == toReceiver ? duplicateReceiver : toReceiver;
        Object receiver = from.receiverAt(fromX, fromY);
        // A drop on the source line or outside the target line returns here, so a receiver is
        // never moved onto the line it came from.
        if (receiver == null || !to.contains(x, y)) {
            return;
        }
        // Chip tags hold either a ContactPersonInfo or a Clazz, so anything that is not a person
        // is cast to Clazz.
        if (receiver instanceof ContactPersonInfo) {
            from.getSelPersonInfo().list_person.remove(receiver);
            to.getSelPersonInfo().list_person.add((ContactPersonInfo) receiver);
        } else {
            from.getSelPersonInfo().list_clazz.remove(receiver);
            to.getSelPersonInfo().list_clazz.add((Clazz) receiver);
        }
        // Both lines rebuild their chips, and each refresh also tells its ItemListener that the
        // content changed.
        from.refresh();
        to.refresh();
    }
}
