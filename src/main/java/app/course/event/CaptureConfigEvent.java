/*
 * Carries one ScreenCaptureConfig as an event payload that is set once in the constructor and
 * afterwards only read through getConfig.
 */
package app.course.event;

import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;

/**
 * Posted on the event bus when the timed screen capture asks for its config.
 */
public class CaptureConfigEvent {
    private final ScreenCaptureConfig config;

    public CaptureConfigEvent(ScreenCaptureConfig config) {
        this.config = config;
    }

    public ScreenCaptureConfig getConfig() {
        return config;
    }
}
