/*
 * Owns one player per service instance and hands that same object to every bound screen through
 * the binder; destroying the service releases it, so a screen must not use a player it kept after
 * that.
 */
package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selnevio.playerUtils.PlayerUtils;

/**
 * The service that plays the audio of a recorded note while its screen is bound to it.
 */
public class MediaPlayerService extends Service {

    private final PlayerUtils player = new PlayerUtils();

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayerBinder();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /** Hands the player service to the screen bound to it. */
    public class PlayerBinder extends Binder {
        public PlayerUtils getPlayer() {
            return player;
        }
    }
}
