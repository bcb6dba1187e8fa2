/*
 * Pairs a live id with the ControlConfig command aimed at it; both are read through getters only.
 */
package com.elnoren.mobile.live.voicelive;

/**
 * A page's command to the voice live it names.
 */
public class VoiceControl {
    private String liveId;
    private ControlConfig controlConfig;

    public String getLiveId() {
        return liveId;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }
}
