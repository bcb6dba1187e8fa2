/*
 * Holds the room's title, stream name, vdoid, and pull and viewer addresses; only the title has a
 * getter.
 */
package com.elnoren.mobile.rklive;

/**
 * The room of a live class as the course server gives it: its title and the stream to play.
 */
public class Rk46LiveParams {
    private String title;
    private String streamName;
    private String vdoid;
    private String pullUrl;
    private String viewerUrl;

    public String getTitle() {
        return title;
    }
}
