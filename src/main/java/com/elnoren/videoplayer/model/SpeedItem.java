/*
 * Holds a single play speed as a multiplier, fixed at construction.
 */
package com.elnoren.videoplayer.model;

/**
 * One play speed the viewer can pick, such as 1.5 for one and a half times.
 */
public class SpeedItem {
    private final float speed;

    public SpeedItem(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
