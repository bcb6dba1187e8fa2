package app.core.mobile.live;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.Rk46LiveParams;
import com.elnoren.mobile.rklive.RkLivePlayActivity;
import com.elnoren.mobile.rklive.RkParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.common.json.JsonParser;

/**
 * Starts the player of a live stream or of its replay. A classical course's live class plays on
 * the live class screen; for the others the streaming player can't be had here, so the stream's
 * page is opened in the web viewer with its parameters.
 */
public class LivePlayerLauncher {

    public static Class<?> playerClass() {
        return WebAppViewerActivity.class;
    }

    public static void launchLive(Context context, LiveParams params, String title) {
        open(context, params, title, false);
    }

    public static void launchPlayback(Context context, LiveParams params, String title) {
        open(context, params, title, true);
    }

    /**
     * Plays a classical course's live class, in the room the course server gave, on the live
     * class screen.
     */
    public static void launchLive(Context context, RkParams rkParams, Rk46LiveParams room) {
        Intent intent = new Intent(context, RkLivePlayActivity.class);
        intent.putExtra("live_params", toLiveParams(room));
        intent.putExtra("title", room.getTitle());
        context.startActivity(intent);
    }

    /**
     * Plays the replay of a classical course's live class.
     */
    public static void launchReplay(Context context, RkParams rkParams, Rk46LiveParams room) {
        launchPlayback(context, toLiveParams(room), room.getTitle());
    }

    private static LiveParams toLiveParams(Rk46LiveParams room) {
        return JsonParser.getInstance().fromJson(JsonParser.getInstance().toJson(room), LiveParams.class);
    }

    private static void open(Context context, LiveParams params, String title, boolean replay) {
        Intent intent = new Intent(context, playerClass());
        intent.putExtra("liveParams", JsonParser.getInstance().toJson(params));
        intent.putExtra("title", title);
        intent.putExtra("replay", replay);
        context.startActivity(intent);
    }
}
