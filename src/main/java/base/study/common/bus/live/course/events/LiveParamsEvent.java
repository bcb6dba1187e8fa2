/*
 * Wraps one LiveParams for the event bus: it is set once at construction, never replaced, and
 * getLiveParams hands back that same reference.
 */
package base.study.common.bus.live.course.events;

import com.elnoren.mobile.live.LiveParams;

/**
 * Posted on the event bus once a live class has been watched long enough to count as done.
 */
public class LiveParamsEvent {
    private final LiveParams liveParams;

    public LiveParamsEvent(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }
}
