package app.mobile.event.record;

/**
 * Asks the page's recording handler to open the record page.
 */
public class RecordPageEvent {
}
