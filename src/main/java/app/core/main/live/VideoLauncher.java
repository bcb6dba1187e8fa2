/*
 * Opens the live player screen in one of three ways. start sends a new broadcast request with its
 * settings as intent extras. launch and launchReview parse a stream's JSON into LiveParams and
 * hand it to LivePlayerLauncher as a live stream or a playback.
 */
package app.core.main.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.live.LiveParams;

import app.common.json.JsonParser;
import app.core.mobile.live.LivePlayerLauncher;

/**
 * Starts live video: a new broadcast to a chat, or the player of a live stream.
 */
public class VideoLauncher {

    /**
     * Starts a broadcast to the chat; the live screen answers the request code.
     */
    public static void start(Activity activity, String type, String mode, String chatId, boolean fromChat, int requestCode) {
        // The screen class comes from LivePlayerLauncher; type, mode, chatId and fromChat travel
        // only as extras under these keys.
        Intent intent = new Intent(activity, LivePlayerLauncher.playerClass());
        intent.putExtra("type", type);
        intent.putExtra("mode", mode);
        intent.putExtra("chatId", chatId);
        intent.putExtra("fromChat", fromChat);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Plays the live stream that the JSON describes. */
    public static void launch(Context context, String liveJson, String title) {
        LiveParams params = JsonParser.getInstance().fromJson(liveJson, LiveParams.class);
        // A null parse result starts nothing and reports nothing to the caller.
        if (params != null) {
            LivePlayerLauncher.launchLive(context, params, title);
        }
    }

    /** Plays the replay of the live stream that the JSON describes. */
    public static void launchReview(Context context, String liveJson, String title) {
        LiveParams params = JsonParser.getInstance().fromJson(liveJson, LiveParams.class);
        if (params != null) {
            LivePlayerLauncher.launchPlayback(context, params, title);
        }
    }
}
