/*
 * Starts a player screen for a live or a replay, passing parameters as intent extras. Other lives
 * go to the class playerClass returns, with their parameters as JSON. Replays are wrapped as a
 * one-item video list for the video player. Classical course rooms are turned into LiveParams by a
 * JSON round trip and then sent to the live class screen or the replay path.
 */
package app.core.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.mobile.rklive.Rk46LiveParams;
import com.elnoren.mobile.rklive.RkLivePlayActivity;
import com.elnoren.mobile.rklive.RkParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.util.Collections;

import app.common.json.JsonParser;

/**
 * Starts the player of a live stream or of its replay. A classical course's live class plays on
 * the live class screen, a replay on the video player; for the other lives the streaming player
 * can't be had here, so the stream's page is opened in the web viewer with its parameters.
 */
public class LivePlayerLauncher {

    /**
     * launchLive opens whatever class this returns, so changing it changes where every such live
     * opens.
     */
    public static Class<?> playerClass() {
        return WebAppViewerActivity.class;
    }

    public static void launchLive(Context context, LiveParams params, String title) {
        open(context, params, title, false);
    }

    /**
     * Plays the replay's recording, or its stream where it names none, on the video player.
     */
    public static void launchPlayback(Context context, LiveParams params, String title) {
        VideoSeriesItem replay = new VideoSeriesItem();
        replay.setVideoName(title);
        // The recording's m3u8 address is used when the params carry one that is not empty.
        // Otherwise the pull address is used; for example, a null downUrl gives the pull url.
        replay.setVideoUrl(params.getDownUrl() != null && !TextUtils.isEmpty(params.getDownUrl().getM3u8Url())
                ? params.getDownUrl().getM3u8Url() : params.getPullUrl());
        Intent intent = new Intent(context, WebVideoPlayerActivity.class);
        // The player reads a JSON list, so the single replay is wrapped in a one-element list.
        intent.putExtra("videoListString", JsonParser.getInstance().toJson(Collections.singletonList(replay)));
        // No new-task flag is added here, so the context must be an activity.
        context.startActivity(intent);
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
        // Writing the room to JSON and reading it back as LiveParams carries over every field
        // whose JSON name the two classes share. Fields the room lacks stay unset.
        return JsonParser.getInstance().fromJson(JsonParser.getInstance().toJson(room), LiveParams.class);
    }

    private static void open(Context context, LiveParams params, String title, boolean replay) {
        Intent intent = new Intent(context, playerClass());
        intent.putExtra("liveParams", JsonParser.getInstance().toJson(params));
        intent.putExtra("title", title);
        // Only launchLive calls open, so replay is always false here.
        intent.putExtra("replay", replay);
        context.startActivity(intent);
    }
}
