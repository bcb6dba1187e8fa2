/*
 * A Serializable holder of a recording's file path and its length in whole seconds, which
 * RecorderActivity puts into a Bundle.
 */
package com.elnoren.mobile.graphicwork;

import java.io.Serializable;

/**
 * A recording made on RecorderActivity: its file and its length in seconds.
 */
public class UploadRecorderInfo implements Serializable {
    private String audioPath;
    /**
     * Whole seconds, rounded down by RecorderActivity.
     */
    private int audioLegth;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getAudioLegth() {
        return audioLegth;
    }

    public void setAudioLegth(int audioLegth) {
        this.audioLegth = audioLegth;
    }
}
