/*
 * Carries camera-screen settings as one serializable object built step by step. Every setter on
 * Builder writes straight into a single JCameraConfig that the Builder creates up front, and build
 * hands back that same object. Only type, duration, button state and tip have getters here; the
 * other settings live in private fields that only the Builder sets.
 */
package com.elnoren.mobile.group.bean;

import java.io.Serializable;

/**
 * What the camera screen takes: the type (photo, video or both), the longest video in
 * milliseconds, the state of its button and a tip.
 */
public class JCameraConfig implements Serializable {
    private int type;
    private int duration;
    private int buttonState;
    private String tip;
    /** How many photos may be taken. */
    private int maxCount;
    /** Whether several photos may be taken in a row. */
    private boolean multiple;
    /** Whether a video may be recorded besides photos. */
    private boolean allowVideo;
    /** How a photo taken is cut, or null to keep it whole. */
    private CutImageConfig cutImageConfig;
    /** What the camera takes: photos, videos or both, as flags. */
    private int mode;

    public int getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getButtonState() {
        return buttonState;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Cuts a photo to the aspect aspectX:aspectY, at most maxPx pixels on its longer side.
     */
    public static class CutImageConfig implements Serializable {
        /**
         * Serializable is needed because JCameraConfig serializes this object along with itself
         * when cutImageConfig is set. The three ints have no range checks.
         */
        public int aspectX;
        public int aspectY;
        public int maxPx;
    }

    /**
     * Each setter returns the Builder so calls can be chained, and it writes into the one shared
     * config as soon as it is called.
     */
    public static class Builder {
        /**
         * Created once per Builder, so every setter call lands on this instance, whichever order
         * the setters run in.
         */
        private final JCameraConfig config = new JCameraConfig();

        public Builder setType(int type) {
            config.type = type;
            return this;
        }

        public Builder setDuration(int duration) {
            config.duration = duration;
            return this;
        }

        public Builder setButtonState(int buttonState) {
            config.buttonState = buttonState;
            return this;
        }

        public Builder setTip(String tip) {
            config.tip = tip;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public Builder setMultiple(boolean multiple) {
            config.multiple = multiple;
            return this;
        }

        public Builder setAllowVideo(boolean allowVideo) {
            config.allowVideo = allowVideo;
            return this;
        }

        public Builder setCutImageConfig(CutImageConfig cutImageConfig) {
            config.cutImageConfig = cutImageConfig;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy. Calling build twice gives the same
         * object, and a setter called after build still changes the config that was already handed
         * out.
         */
        public JCameraConfig build() {
            return config;
        }
    }
}
