// Stand-in for the danmaku (bullet comment) view library DanmakuFlameMaster, which is not served:
// the view interface with its click listener.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    /** Told of taps on danmaku items or on the view itself. */
    interface OnDanmakuClickListener {
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }
}
