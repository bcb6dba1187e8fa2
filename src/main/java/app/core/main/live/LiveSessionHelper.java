/*
 * Holds app-wide live-stream status in static fields that any screen can read or set: a
 * broadcasting flag and an int state, which hasLive combines. It also has two toast helpers for
 * when a live stream is already running.
 */
package app.core.main.live;

import android.content.Context;

import app.common.util.ToastUtils;

/**
 * The live stream this user takes part in: whether one is running, and its state (1 watching).
 */
public class LiveSessionHelper {
    private static boolean living;
    private static int state;

    /** Whether the user broadcasts a live stream now. */
    public static boolean isLiving() {
        return living;
    }

    public static void setLiving(boolean value) {
        living = value;
    }

    public static void showLivingTip(Context context) {
        ToastUtils.show(context, "正在直播，请稍后再试");
    }

    /** Whether a live stream is open, broadcast or watched. */
    public static boolean hasLive() {
        // True while broadcasting, or when state is anything but 0, e.g. state 1 with living false
        // still gives true.
        return living || state != 0;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }

    /** Brings the open live stream back to the front. */
    public static void restoreLive(Context context) {
        ToastUtils.show(context, "直播已在后台运行");
    }
}
