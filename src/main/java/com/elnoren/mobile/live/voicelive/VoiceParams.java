/*
 * A Serializable value object for a voice live's settings, so it can travel in an intent as an
 * extra, as VoiceActivity reads it under "voiceParams". funConfig holds the function settings as
 * raw JSON text, while funConfigs holds them already parsed. The two are read independently, and
 * nothing here keeps them in step.
 */
package com.elnoren.mobile.live.voicelive;

import java.io.Serializable;

/**
 * A voice live as a page or the server describes it: its id, kind (audioLiveType 1 a live, 2 a
 * replay), status ("1" start, "0" end), where it is pushed to or played from, and the live
 * class's function settings.
 */
public class VoiceParams implements Serializable {
    private String liveId;
    private int audioLiveType;
    /**
     * status is text, not a number, so compare it with "1" and "0" as strings.
     */
    private String status;
    private String pushUrl;
    private String playUrl;
    private String funConfig;
    private FunConfigs funConfigs;
    private int hasUnfinishedClassroomLive;

    public String getLiveId() {
        return liveId;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public String getStatus() {
        return status;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /** The live class's functions, as JSON text. */
    public String getFunConfig() {
        return funConfig;
    }

    public FunConfigs getFunConfigs() {
        return funConfigs;
    }

    /** 1 when the user has a classroom live that was not ended. */
    public int getHasUnfinishedClassroomLive() {
        return hasUnfinishedClassroomLive;
    }

    /** The live class the voice live belongs to; funTag 1 turns its functions on. */
    public static class FunConfigs implements Serializable {
        private String iclassuid;
        private int funTag;

        public String getIclassuid() {
            return iclassuid;
        }

        public int getFunTag() {
            return funTag;
        }
    }
}
