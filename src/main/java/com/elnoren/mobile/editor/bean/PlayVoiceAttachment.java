/*
 * Pairs a note's voice attachment with the list of times marked in it, both set and read through
 * plain accessors.
 */
package com.elnoren.mobile.editor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * A voice of a note to play, with the times (seconds) marked in it.
 */
public class PlayVoiceAttachment {
    private Attachment attachment;
    private ArrayList<Integer> times;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public ArrayList<Integer> getTimes() {
        return times;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list show here too.
     */
    public void setTimes(ArrayList<Integer> times) {
        this.times = times;
    }
}
