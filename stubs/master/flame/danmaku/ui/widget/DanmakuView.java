// Stand-in for the danmaku library DanmakuFlameMaster (not served): the danmaku view. It draws nothing; it
// keeps the items it is given as visible, the touch slop offsets and the click listener.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public class DanmakuView extends View implements IDanmakuView {
    private final IDanmakus visibleDanmakus = new Danmakus();
    private OnDanmakuClickListener onDanmakuClickListener;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXOff() {
        return 20;
    }

    public float getYOff() {
        return 20;
    }

    /**
     * Added items count as visible at once and are never drawn, unlike the library, which draws
     * them and shows them by time.
     */
    public void addDanmaku(BaseDanmaku item) {
        visibleDanmakus.addItem(item);
    }

    public IDanmakus getCurrentVisibleDanmakus() {
        return visibleDanmakus;
    }

    public OnDanmakuClickListener getOnDanmakuClickListener() {
        return onDanmakuClickListener;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.onDanmakuClickListener = listener;
    }
}
