package app.study.mobile.chat.event;

/**
 * Posted when an image of a chat has been saved.
 */
public class ImageSavedEvent {
}
