package app.study.main.topic.event;

/**
 * Posted when a topic was posted from the home group screen, so the home lists reload.
 */
public class TopicPostedEvent {
}
