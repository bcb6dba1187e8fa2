/*
 * Uses the same form, parsing and callbacks as TopicCreateTask; only the address changes to the
 * edit endpoint.
 */
package app.study.main.group;

import android.content.Context;

import app.study.main.UrlFactory;

/**
 * Sends the changes of an existing topic.
 */
public class TopicEditTask extends TopicCreateTask {

    public TopicEditTask(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return UrlFactory.editTopicUrl();
    }
}
