/*
 * Carries one int type, fixed at construction, for the event's receivers to read.
 */
package app.main.mobile.event.mission;

/**
 * Posted when the tasks of a class changed, so that task lists reload.
 */
public class MissionRefreshEvent {
    private final int type;

    public MissionRefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
