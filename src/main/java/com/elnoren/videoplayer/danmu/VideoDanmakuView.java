/*
 * Extends the library DanmakuView so that a touch-down becomes a click callback. The touch point
 * is tested against the danmaku visible right now. A hit goes to the listener's danmaku-click
 * method, and a miss goes to its view-click method. The hit box is a rectangle around the touch
 * point whose half-sizes are offsetX and offsetY. Each constructor copies those two values once
 * from getXOff and getYOff.
 */
package com.elnoren.videoplayer.danmu;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;

import master.flame.danmaku.ui.widget.DanmakuView;

public class VideoDanmakuView extends DanmakuView {
    /**
     * Half-width and half-height of the hit box. They are public, so writing them after
     * construction changes hit detection for later touches.
     */
    public float offsetX;
    public float offsetY;

    public VideoDanmakuView(Context context) {
        super(context);
        initOffsets();
    }

    public VideoDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffsets();
    }

    public VideoDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOffsets();
    }

    private void initOffsets() {
        this.offsetX = getXOff();
        this.offsetY = getYOff();
    }

    private boolean notifyDanmakuClick() {
        // 弹幕点击回调
        IDanmakuView.OnDanmakuClickListener listener = getOnDanmakuClickListener();
        if (listener != null) {
            return listener.onViewClick(this);
        }
        return false;
    }

    /**
     * Scratch rectangle reused for each danmaku tested. intersect() clips it in place on overlap,
     * so whatever it holds after a scan is not a result.
     */
    public RectF hitRect = new RectF();

    // 收集触摸点附近范围内的可见弹幕
    private IDanmakus findDanmakusAt(final float x, final float y) {
        // Returns an empty Danmakus, not null, when nothing is visible.
        final IDanmakus result = new Danmakus();
        hitRect.setEmpty();
        final IDanmakus visibleDanmakus = getCurrentVisibleDanmakus();
        if (visibleDanmakus == null || visibleDanmakus.isEmpty()) {
            return result;
        }
        visibleDanmakus.forEachSync(new IDanmakus.Consumer<BaseDanmaku>() {

            @Override
            public int accept(BaseDanmaku d) {
                if (d != null) {
                    hitRect.set(d.getLeft(), d.getTop(), d.getRight(), d.getBottom());
                    // Example: a touch at (100, 50) with offsets 10 and 5 tests the box
                    // (90,45)-(110,55). A danmaku whose left edge is at 105 overlaps that box and
                    // is collected.
                    if (hitRect.intersect(x - offsetX, y - offsetY, x + offsetX, y + offsetY)) {
                        result.addItem(d);
                    }
                }
                return 0;
            }
        });
        return result;
    }

    /**
     * 弹幕点击
     */
    private boolean dispatchDanmakuClick(IDanmakus danmakus, boolean isLongClick) {
        // 弹幕点击回调
        IDanmakuView.OnDanmakuClickListener listener = getOnDanmakuClickListener();
        // Returns the listener's answer, or false when no listener is set.
        if (listener != null) {
            if (isLongClick) {
                return listener.onDanmakuLongClick(danmakus);
            } else {
                return listener.onDanmakuClick(danmakus);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the DOWN action is handled, and only with a short click: the long-click branch of
        // dispatchDanmakuClick is never reached from here.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            IDanmakus hitRes = findDanmakusAt(event.getX(), event.getY());
            if (hitRes == null || hitRes.isEmpty()) {
                boolean br = notifyDanmakuClick();
                // Both this early return and the final one return false, so the DOWN is always
                // reported as unhandled.
                if (br) {
                    return false;
                }
            } else {
                // 分发click事件
                boolean br = dispatchDanmakuClick(hitRes, false);
                // If the danmaku listener does not consume the hit, it falls back to the
                // whole-view click.
                if (!br) {
                    notifyDanmakuClick();
                }
            }
            break;
        default:
            break;
        }
        return false;
    }
}
