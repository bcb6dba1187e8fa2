/*
 * The order matters here: the JSON data comes first and the event name second.
 */
package app.study.main.web;

/**
 * Told of an event for the page of a web screen: its name and its JSON data.
 */
public interface WebEventListener {
    void onEvent(String jsonStr, String eventName);
}
