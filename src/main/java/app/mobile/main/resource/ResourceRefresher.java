package app.mobile.main.resource;

import android.content.Context;

import com.elnoren.mobile.group.bean.TopicArgsBean;

/**
 * Keeps the topic the user opens from a page, so that the resource lists that show it can be
 * refreshed once the topic screen returns.
 */
public class ResourceRefresher {
    private static final ResourceRefresher INSTANCE = new ResourceRefresher();

    private TopicArgsBean pending;

    public static ResourceRefresher getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context, TopicArgsBean bean) {
        pending = bean;
    }

    /** The topic last opened, or null. */
    public TopicArgsBean getPending() {
        return pending;
    }
}
