/*
 * Registered through LiveSessionManager.addPlayerCallback; when the session's player is prepared,
 * onPrepared runs on every callback registered at that moment.
 */
package base.study.module.player;

import com.ksyun.media.player.IMediaPlayer;

/**
 * What a player screen hears from the live session's player.
 */
public interface PlayerCallback {
    void onPlayerIdle();

    void onPrepareStart();

    void onPrepareEnd();

    void onPrepared();

    void onBufferStart();

    void onBufferEnd();

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onError(int what, int extra);
}
