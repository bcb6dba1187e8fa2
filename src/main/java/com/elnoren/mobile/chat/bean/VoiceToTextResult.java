/*
 * Holds the single transcription string returned for a voice file.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The text that the server made of a voice file.
 */
public class VoiceToTextResult {
    private String result;

    public String getResult() {
        return result;
    }
}
