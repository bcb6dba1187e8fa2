/*
 * Immutable carrier of LiveParams, fixed at construction and read through getLiveParams by the
 * receiver.
 */
package lib.app.module.exam.live.event;

import com.elnoren.mobile.live.LiveParams;

/**
 * Asks the exam page to start its live with these params, once its camera preview has stopped.
 */
public class OpenExamLiveEvent {

    private final LiveParams liveParams;

    public OpenExamLiveEvent(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }
}
