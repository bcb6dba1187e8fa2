/*
 * Immutable event holding one action code for the host; a code outside 0 to 3 is not rejected.
 */
package app.base.mobile.notice.event;

/**
 * An action of the notice editor for its host, by code: 0 add "to" receivers, 1 add "cc"
 * receivers, 2 select, 3 more.
 */
public class NoticeEditorEvent {
    private final int type;

    public NoticeEditorEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
