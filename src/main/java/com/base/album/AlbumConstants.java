package com.base.album;

/**
 * The extras of the album screen.
 */
public class AlbumConstants {
    /** How the album chooses: 0 for photos. */
    public static final String KEY_MODE = "mode";
}
