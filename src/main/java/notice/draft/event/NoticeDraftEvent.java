package notice.draft.event;

/**
 * Posted when the notice drafts were pulled from the server.
 */
public class NoticeDraftEvent {
}
