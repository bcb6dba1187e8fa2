/*
 * Listener interface; audioType and playState are plain ints whose meanings the player defines.
 */
package app.core.study.audio;

/**
 * Told when the voice player starts, pauses or stops (onStateChanged) and when a view should
 * show the player's state again (onRefresh).
 */
public interface AudioProgressListener {
    void onStateChanged(int audioType, int playState);

    void onRefresh();
}
