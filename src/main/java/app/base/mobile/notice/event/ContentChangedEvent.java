package app.base.mobile.notice.event;

/**
 * Posted when the receivers or the text of the notice being written have changed.
 */
public class ContentChangedEvent {
}
