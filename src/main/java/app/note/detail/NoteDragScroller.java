/*
 * Scrolls the recycler view automatically while something is dragged inside the attached
 * NoteDetailWebView, which reports two y values through checkAutoScroll. When the tracked point
 * comes within scrollThreshold (100dp) of the top or bottom of the list, the list moves toward
 * that edge by at least that amount, and further when the point moved fast. Both attach methods
 * must run before any scrolling can happen. The web view is given this helper so that it can make
 * the calls.
 */
package app.note.detail;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

import common.log.Logger;
import app.common.util.DensityUtils;

public class NoteDragScroller {
    public RecyclerView recyclerView;
    public NoteDetailWebView webView;
    public long lastScrollTime;
    public int scrollThreshold;
    public int lastFirst = 0, lastSecond = 0;
    public Context context;
    public Interpolator interpolator = new LinearInterpolator();
    public int topY;
    public boolean dragging;

    public void attachWebView(NoteDetailWebView webView) {
        this.webView = webView;
        webView.setNoteDragTouchHelper(this);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // This is 100dp in pixels; at a density of 3 that is 300px.
        scrollThreshold = DensityUtils.dp2px(recyclerView.getContext(), 100f);
        context = recyclerView.getContext();
    }

    public void checkAutoScroll(int first, int second) {
        // Two zeros end the drag: the saved values are reset and isDragging returns false.
        if (first == 0 && second == 0) {
            lastFirst = lastSecond = 0;
            dragging = false;
        } else {
            dragging = true;
        }
        if (recyclerView != null && first != second && webView != null) {
            long scrollDur = SystemClock.uptimeMillis() - lastScrollTime;
            if (scrollDur < 100) {
                return;
            } else {
                Logger.info("noteDrag", "checkScroll:" + first + ";" + second);
                Logger.info("noteDrag", "topY:" + topY);
                // The value that changed is the one tracked. For example, with lastFirst 100 and
                // first still 100, second is used.
                int y = first == lastFirst ? second : first;
                int moveDuration = Math.abs(first - lastFirst + second - lastSecond);
                int inWebviewDelta = y - topY;
                // no scrolling while the drag point stays away from the top and bottom edges
                if (inWebviewDelta > scrollThreshold && inWebviewDelta < recyclerView.getHeight() - scrollThreshold) {
                    lastFirst = first;
                    lastSecond = second;
                    return;
                }
                // Example: threshold 300, last values 0 and 0, new values 150 and 900. The
                // movement is 1050, which is above 300, so deltaY is 1350. y is 150 and topY is 0,
                // which is below 300, so the list scrolls up 1350px.
                int deltaY = scrollThreshold;
                if (moveDuration > scrollThreshold) {
                    deltaY += moveDuration;
                }
                if (inWebviewDelta < scrollThreshold) {
                    recyclerView.smoothScrollBy(0, -deltaY, interpolator);
                } else {
                    recyclerView.smoothScrollBy(0, deltaY, interpolator);
                }
                lastFirst = first;
                lastSecond = second;
            }
        }
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }

    public boolean isDragging() {
        return dragging;
    }

}
