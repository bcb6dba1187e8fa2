/*
 * Immutable event carrying the editor's state code and a reply flag, both fixed at construction.
 * The meaning of the codes is shared by poster and host.
 */
package app.base.mobile.notice.event;

/**
 * A state of the notice editor for its host, by code, with whether it writes a reply.
 */
public class NoticeEditorStateEvent {
    private final int state;
    private final boolean replyMode;

    public NoticeEditorStateEvent(int state, boolean replyMode) {
        this.state = state;
        this.replyMode = replyMode;
    }

    public int getState() {
        return state;
    }

    public boolean isReplyMode() {
        return replyMode;
    }
}
