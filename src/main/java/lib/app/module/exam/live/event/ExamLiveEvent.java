/*
 * Immutable carrier of LiveParams, set at construction and read by whoever receives the event.
 */
package lib.app.module.exam.live.event;

import com.elnoren.mobile.live.LiveParams;

/**
 * Asks the exam live to start (again) with these params.
 */
public class ExamLiveEvent {

    private final LiveParams liveParams;

    public ExamLiveEvent(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }
}
