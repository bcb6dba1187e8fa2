/*
 * Declares one callback that carries the new push status as an int.
 */
package lib.study.mobile.live.voice;

/**
 * Told when the voice live's push changes: 1 pushing, 0 stopped, -1 failed.
 */
public interface VoiceLivePushListener {
    void onPushStatusChanged(int pushStatus);
}
