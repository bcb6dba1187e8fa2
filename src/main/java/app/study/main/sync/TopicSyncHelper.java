/*
 * update stores the attachments on the topic, then posts a TopicUpdatedEvent on the default
 * EventBus that carries the group, the topic and the images, for the subscribers that show the
 * topic.
 */
package app.study.main.sync;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.fanzhou.common.AlbumItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that list a group's topics of a topic just posted or edited, so they show it
 * without loading again.
 */
public class TopicSyncHelper {

    /** Posted on the default EventBus. */
    public static class TopicUpdatedEvent {
        public final Group group;
        public final Topic topic;
        public final List<AlbumItem> images;

        TopicUpdatedEvent(Group group, Topic topic, List<AlbumItem> images) {
            this.group = group;
            this.topic = topic;
            this.images = images;
        }
    }

    public static void update(Group group, Topic topic, List<AlbumItem> images, List<Attachment> attachments) {
        // Both lists are copied, so the caller's later changes to its own lists reach neither the
        // topic nor the event; a null list throws here.
        topic.setAttachment(new ArrayList<>(attachments));
        EventBus.getDefault().post(new TopicUpdatedEvent(group, topic, new ArrayList<>(images)));
    }
}
