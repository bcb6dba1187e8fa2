package app.config.event;

/**
 * Posted on the EventBus when the app's configuration switches changed.
 */
public class ConfigUpdateEvent {
}
