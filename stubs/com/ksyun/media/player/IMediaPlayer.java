/*
 * Stand-in for the KSY player SDK's (not served) player interface: the size of the video and
 * the listener told when a stream is ready.
 */
package com.ksyun.media.player;

public interface IMediaPlayer {
    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
