/*
 * Pairs a live kind with a command code. controlCode is meant to index CCEnum.values(); e.g. 1
 * selects PLAY, so reordering the constants changes what every code means.
 */
package com.elnoren.mobile.live.voicelive;

/**
 * A page's command to the voice live: for which kind (audioLiveType 1 the live, 2 the replay) and
 * which command (controlCode, an ordinal of CCEnum).
 */
public class ControlConfig {
    private int audioLiveType;
    private int controlCode;

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public int getControlCode() {
        return controlCode;
    }

    /** The commands, in the order of the codes pages send. */
    public enum CCEnum {
        PAUSE, PLAY, RELEASE, MUTE, NOTE_MUTE
    }
}
