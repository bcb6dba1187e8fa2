/*
 * Single callback that receives a status code each time the cast status changes.
 */
package app.core.media.playback;

/**
 * Hears when the cast status changes.
 */
public interface PlaybackListener {
    void onStatusChanged(int status);
}
