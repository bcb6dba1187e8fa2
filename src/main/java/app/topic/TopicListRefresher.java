/*
 * Posts its single shared instance to the default event bus, so subscribers to this type reload on
 * every refresh call.
 */
package app.topic;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the topic lists to load again: posts itself on the event bus.
 */
public class TopicListRefresher {
    private static final TopicListRefresher INSTANCE = new TopicListRefresher();

    public static TopicListRefresher getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        EventBus.getDefault().post(this);
    }
}
