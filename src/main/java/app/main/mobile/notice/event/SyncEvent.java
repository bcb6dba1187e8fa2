/*
 * A value carrier for one step of a sync: the three values are fixed at construction and only read
 * back through the getters.
 */
package app.main.mobile.notice.event;

/**
 * Posted as a notice sync goes on: state 0 when it starts, 1 when a page was stored, 2 when the
 * pull ends; sendTag tells what started it, syncAll whether everything is pulled afresh.
 */
public class SyncEvent {

    /**
     * Whoever posts picks the value; nothing here checks that it is 0, 1 or 2.
     */
    private final int state;
    private final String sendTag;
    private final boolean syncAll;

    public SyncEvent(int state, String sendTag, boolean syncAll) {
        this.state = state;
        this.sendTag = sendTag;
        this.syncAll = syncAll;
    }

    public int getState() {
        return state;
    }

    public String getSendTag() {
        return sendTag;
    }

    public boolean isSyncAll() {
        return syncAll;
    }
}
