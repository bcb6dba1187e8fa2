/*
 * Holds the Theme enum for the floating player window, with NORMAL as its only value.
 */
package com.elnoren.mobile.audioplayer;

/**
 * The floating window of the audio player.
 */
public class AudioPlayerFloatWindow {

    /**
     * How the window looks.
     */
    public enum Theme {
        NORMAL
    }
}
