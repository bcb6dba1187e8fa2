/*
 * Holds one process-wide flag that setLocked sets. isActive returns its inverse and can show a
 * toast that says casting is under way and to try again later.
 */
package app.study.mobile.cast;

import android.content.Context;

import app.common.util.ToastUtils;

/**
 * Whether the chat may be used: not while the screen is cast to a projector in a locked mode.
 */
public class CastStateChecker {
    /**
     * False until setLocked(true) is called.
     */
    private static boolean locked;

    /** True when the chat may be used; otherwise false, with a tip when showTip is set. */
    public static boolean isActive(Context context, boolean showTip) {
        if (locked && showTip) {
            ToastUtils.show(context, "正在投屏，请稍后再试");
        }
        return !locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }
}
